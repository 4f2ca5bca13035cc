/*
 * Base fragment activity that puts a fixed string into the saved-state bundle and swaps the
 * content view for an empty layout, both in onDestroy and whenever clearView is called.
 */
package com.activity.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ln.datangwulian.R;

public class BaseActivity extends FragmentActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
}
	
	

		@Override
		protected void onSaveInstanceState(Bundle state) {
			// Written before the superclass call, so this entry sits in the same bundle the
			// framework fills.
			state.putString("key", "state");		
		
			
			super.onSaveInstanceState(state);
		}
	

		@Override
		protected void onDestroy() {
			// Swap in an empty layout so the old view tree can be released
			setContentView(R.layout.view_null);
			System.out.println("hdyip--释放view内存");
			super.onDestroy();
		}


protected void clearView() {
		
		setContentView(R.layout.view_null);
		
	}

}
