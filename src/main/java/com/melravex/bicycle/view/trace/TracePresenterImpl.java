/*
 * Implements the trace presenter with the given view and a data source. Every callback body is
 * empty, so the lifecycle calls and the data and results forwarded by the fragment have no effect.
 */
package com.melravex.bicycle.view.trace;

import android.content.Context;
import android.content.Intent;

public class TracePresenterImpl implements TraceContract.TracePresenter {

	private Context context;

	private TraceContract.TraceView view;

	private TraceContract.TraceDataSource dataSource;

	public TracePresenterImpl(Context context, TraceContract.TraceView view){
		this.context = context;
		this.view = view;
		// Built here rather than passed in, so every presenter uses DefaultTraceDataSource.
		dataSource = new DefaultTraceDataSource();
	}

	@Override
	public void resume(){
	}

	@Override
	public void handleData(Object bean){

	}
	
	@Override
	public void handleActivityResult(int code1, int code2, Intent data){
		
	}

	@Override
	public void handleTaskResult(String tag, String jsonString){

	}

	@Override
	public void pause() {
		
	}

	@Override
	public void destroy() {
		
	}

}
