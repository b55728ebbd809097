package com.belnevo.task;

/**
 * 
 * @ClassName: ThreadWithDialogListener
 * @Description: 任务执行的接口
 * 
 */
public interface ThreadWithDialogListener {

	// 执行任务
	public boolean TaskMain();

	// 任务完成后执行的操作
	public boolean OnTaskDone();

	// Dialog关闭后执行的操作
	public boolean OnTaskDismissed();

}
