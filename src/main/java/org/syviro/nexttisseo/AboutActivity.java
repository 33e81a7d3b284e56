/*
 * Shows the about screen: it inflates the layout, turns on the up arrow in the action bar, reads
 * the installed package's version name and displays it after "Version : ". Any menu item closes
 * the screen.
 */
package org.syviro.nexttisseo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Menu about
 */
public class AboutActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_about );

		// On récupère le bouton revenir à l'accueil
		try {
			// getSupportActionBar() returns null when the theme has no action bar; the exception
			// is caught and logged, so the screen still opens without the arrow.
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		} catch (NullPointerException e) {
			Log.d( "PrefsActivity", e.getMessage() );
		}

		// On récupère la version
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
			// version starts empty, so this stores versionName alone; a null name would print as
			// "null".
			version += pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e( "NameNotFoundException", e.getLocalizedMessage() );
			// A failed package lookup shows "no version" instead.
			version = "no version";
		}

		// On affiche la version
		TextView textView = findViewById( R.id.textViewVersion );
		textView.setText( "Version : " + version );

	}

	/**
	 * Retour à l'activité appelante
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, the up arrow included, finishes the activity and returns to the caller.
		finish();
		return true;
	}
}
