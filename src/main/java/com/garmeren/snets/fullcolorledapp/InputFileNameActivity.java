/*
 * Asks for a file name, pre-filled with "Color" plus the current date and time. It returns the
 * edited text as an OK result, or returns a cancel result with no data.
 */
package com.garmeren.snets.fullcolorledapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InputFileNameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	     // Setup the window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.activity_input_file_name);

        DisplayMetrics disp = getResources().getDisplayMetrics();
        // The window takes 80% of screen width, and its height wraps the content.
        getWindow().setLayout((int)(disp.widthPixels * 0.8) , LayoutParams.WRAP_CONTENT);
        
       
        Date curDate = new Date(System.currentTimeMillis());  // 現在日時の Date オブジェクトを取得

        // 表記形式を設定
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		
		EditText edit = findViewById(R.id.input_file_name);
		// The suggestion is local time to the second, so two saves within the same second get the
		// same suggested name.
		edit.setText("Color" + df.format(curDate));
		
		return;
	}

	
	public void OnClickOK(View p_view){
		
		EditText edit = findViewById(R.id.input_file_name);
		
		
		// Return the result.
		Intent	intent = new Intent();
		// The text is passed back exactly as typed, even if it is empty.
		intent.putExtra("WriteFileName", edit.getText().toString());
		setResult( Activity.RESULT_OK,intent );
		finish();
		
	}
	
	public void OnClickCancel(View p_view){

		setResult(Activity.RESULT_CANCELED);
		finish();
		
	}
}
