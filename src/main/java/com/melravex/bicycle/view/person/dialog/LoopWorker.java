package com.melravex.bicycle.view.person.dialog;

import com.melravex.bicycle.util.CrashReporter;

/**循环工作线程*/
public abstract class LoopWorker {

	//工作线程
	private Thread workerThread;
	//数据
	private volatile Object pendingData;
	//待处理标志
	private volatile boolean pendingFlag;
	//处理中标志
	private volatile boolean processing;
	//运行标志
	private volatile boolean running = true;
	
	/**
	 * The thread starts in the constructor, so process may run before a subclass constructor has
	 * finished.
	 */
	public LoopWorker() {
		startWorker();
	}
	
	//启动线程
	private void startWorker(){
		workerThread = new Thread(){
			public void run() {
				//循环处理数据
				while (running) {
					//有待处理数据则执行
					if (pendingFlag){
						pendingFlag = false;
						processing = true;
						process(pendingData);
						processing = false;
					}

					//等待其他通知唤醒
					try {
						synchronized(workerThread){
							// Sleeps until wakeUp, submit or cancelPending notify, unless one came
							// before the wait; stop wakes it with interrupt and running false ends the loop.
							if (!pendingFlag) {
								workerThread.wait();
							}
						}
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
				}
			}
		};
		workerThread.start();
	}
	
	/**唤醒工作线程 并执行*/
	public void wakeUp(){
		// After stop the reference is null, so calls become no-ops.
		if(workerThread == null){
			return;
		}

		pendingFlag = true;
		try {
			synchronized (workerThread) {
				workerThread.notify();
			}
		} catch (Exception e) {
		}
	}
	
	/**是否待处理中*/
	public boolean isPending(){
		return pendingFlag || processing;
	}
	
	/**提交一个数据给循环线程*/
	public void submit(Object pendingData){
		if(workerThread == null){
			return;
		}

		this.pendingData = pendingData;
		pendingFlag = true;

		try {
			synchronized (workerThread) {
				workerThread.notify();
			}
		} catch (Exception e) {
		}
	}
	
	/**取消提交数据任务*/
	public void cancelPending(){
		// Clearing the flag before notifying means a woken thread finds nothing to do and waits
		// again.
		pendingFlag = false;
		processing = false;

		if(workerThread == null){
			return;
		}

		try {
			synchronized (workerThread) {
				workerThread.notify();
			}
		} catch (Exception e) {
		}
	}
	
	/**停止工作线程*/
	public void stop(){
		running = false;
		pendingFlag = false;
		processing = false;

		try {
			if (workerThread != null){
				if(workerThread.isAlive()){
					workerThread.interrupt();
				}
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		finally{
			// Cleared even if interrupt throws, so the worker cannot be restarted on this
			// instance.
			workerThread = null;
		}
	}
	
	//处理数据
	public void process(Object data) {
		doWork(data);
	}

	// Subclasses override process or, under its other name, doWork.
	public void doWork(Object data) {
	}

	public void start() { wakeUp(); }
}
