package com.example.unitypluginsandroid;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new Error(
				"Unresolved compilation problem: \n\tR cannot be resolved to a variable\n");
	}

}
