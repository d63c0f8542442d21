/*
 * Runs onBackground on an AsyncTask worker thread and then onUpdate on the UI thread through
 * publishProgress; each start call builds and executes a new task.
 */
package jp.dorrevex;

import android.os.AsyncTask;

public abstract class UITask {

	public void start(){
		new AsyncTask<Void, Object, Void> (){

			@Override
			protected Void doInBackground(Void... params) {
				onBackground();
				publishProgress();
				return null;
			}
			
	        @Override
	        protected void onProgressUpdate(Object... values) {
	        	onUpdate();
	        }
			
		}.execute();
	}
	
	public abstract void onBackground();
	public abstract void onUpdate();
}
