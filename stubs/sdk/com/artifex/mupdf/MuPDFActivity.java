package com.artifex.mupdf;
import android.app.Activity;
// SKELETON
public class MuPDFActivity extends Activity {
}
