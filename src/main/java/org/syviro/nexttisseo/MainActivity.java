package org.syviro.nexttisseo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syviro.nexttisseo.bean.Station;
import org.syviro.nexttisseo.beanloader.StationLoader;
import org.syviro.nexttisseo.beanloader.StationLoaderI;

/**
 * Main screen: lists the selected stations with their last waiting-time message. Refresh reloads
 * them.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Liste des stations à afficher
	 */
	private ArrayList<Station> listeStations = new ArrayList<>();

	/**
	 * Tache de fond pour télécharger les données
	 */
	private MyAsyncClass task = new MyAsyncClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );

		// On force l'utilisation de la toolbar
		Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		// On récupère le bouton "Refresh"
		findViewById( R.id.buttonRefresh ).setOnClickListener( this );

		// On charge les données dans un async
		if (savedInstanceState == null) {
			// Downloads on a fresh start. After recreation (e.g. rotation) the saved list is
			// redrawn, and fetched again only when a download was cut short.
			downloadData();
		} else {
			// On importe la derniere liste
			listeStations = (ArrayList<Station>) savedInstanceState.getSerializable( "listeStations" );
			dessinerView(); // On redessine l'écran
			// A download cut short by the recreation starts again
			if (savedInstanceState.getBoolean( "telechargement" )) {
				downloadData();
			}
		}

		// Listener sur le clic d'un item
		ListView simpleListView = findViewById( R.id.listViewStations );
		simpleListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
				// position indexes listeStations directly, so the rows must stay in listeStations
				// order, as dessinerView builds them.
				builder.setMessage( listeStations.get( position ).getLastMessage() );
				builder.setTitle( listeStations.get( position ).getLibelle() );
				builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				} );
				AlertDialog alert = builder.create();
				alert.show();
			}
		} );

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// On sérialise la liste des stations & on arrête le thread
		outState.putSerializable( "listeStations", listeStations );
		outState.putBoolean( "telechargement", task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled() );
		// Stops the running download and closes its dialog while the window is still there. A
		// cancelled AsyncTask gets onCancelled instead of onPostExecute, so its result is never drawn.
		task.cancel( true );
		if (task.progressDialog != null) {
			task.progressDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_main, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_about) {
			Intent intent = new Intent( this, AboutActivity.class );
			startActivity( intent );
		}

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			Intent intent = new Intent( this, PrefsActivity.class );
			// onActivityResult ignores requestCode and resultCode, so any return from the
			// preferences screen triggers the comparison below.
			startActivityForResult( intent, 0 );
		}

		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Les données des stations ont-elles changées ???
		boolean stationsChangees = false;
		StationLoader stationLoaderDAO = new StationLoader( this );
		ArrayList<Station> listeStationsBase = stationLoaderDAO.getStationSelectionnees();
		// stationsChangees becomes true when the stored selection differs from the screen: the sizes
		// differ, or some stored id is absent on screen.
		if (listeStationsBase.size() != listeStations.size()) {
			stationsChangees = true;
		} else {
			// Compares by id only. With equal sizes and every stored id found, nothing is
			// downloaded again.
			for (Station station : listeStationsBase) {

				boolean trouve = false;
				for (Station stationEcran : listeStations) {

					if (stationEcran.getId().equals( station.getId() )) {
						trouve = true;
						break;
					}
				}
				if (!trouve) {
					stationsChangees = true;
					break;
				}
			}
		}
		// On met à jour l'écran
		if (stationsChangees) {
			// Only a changed selection causes a new download.
			downloadData();
		}
	}

	@Override
	public void onClick(View buttonClicked) {
		// On relance le download
		if (buttonClicked.getId() == R.id.buttonRefresh) {
			downloadData();
		}
	}

	/**
	 * On charge les stations dans la listView
	 */
	private void dessinerView() {
		// Keys "text1"/"text2" must match the from array given to the SimpleAdapter.
		List<Map<String, String>> listeAdapter = new ArrayList<>();
		Map<String, String> element;
		for (int index = 0; index < listeStations.size(); index++) {
			element = new HashMap<>();
			element.put( "text1", listeStations.get( index ).getLibelle() );
			element.put( "text2", listeStations.get( index ).getLastMessage() );
			listeAdapter.add( element );
		}

		// On dessine la liste
		ListView simpleListView = findViewById( R.id.listViewStations );
		ListAdapter listAdapter =
				new SimpleAdapter( this,
						listeAdapter,
						android.R.layout.simple_list_item_2,
						new String[]{"text1", "text2"},
						new int[]{android.R.id.text1, android.R.id.text2} );

		simpleListView.setAdapter( listAdapter );
	}

	/**
	 * Télécharge les données d'attente des stations sélectionnées
	 */
	private void downloadData() {
		// An AsyncTask can execute only once, so each download needs a new instance. The field
		// keeps the latest one so onSaveInstanceState can cancel it.
		task = new MyAsyncClass();
		// Must come before execute(): onPreExecute needs the context for the dialog, and
		// doInBackground needs stationLoader.
		task.setContext( this );
		task.execute();
	}

	// Les acces réseaux ne doivent pas tourner dans le même Thread que l'affichage
	class MyAsyncClass extends AsyncTask<Void, Void, Void> {
		private Context context;

		public void setContext(Context context) {
			this.context = context;
			this.stationLoader = new StationLoader(context);
		}

		private StationLoaderI stationLoader;

		/**
		 * Stations downloaded by this task, shown only once it completes
		 */
		private ArrayList<Station> stationsTelechargees = new ArrayList<>();

		private ProgressDialog progressDialog;
		private boolean running = false;

		@Override
		protected void onPreExecute() {
			running = true;

			progressDialog = new ProgressDialog( this.context );
			progressDialog.setProgress( 0 );
			progressDialog.setTitle( R.string.message_download_title );
			progressDialog.setMessage( getString( R.string.message_download_text ) );
			// Progress dialog horizontal style
			progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			progressDialog.setCancelable( true );
			// Show progress dialog
			progressDialog.show();
			progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog lets the current call finish, but onPostExecute is
					// then skipped, so the list is not redrawn.
					MyAsyncClass.this.cancel( false );
				}
			} );
			// Show progress dialog
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// La liste des lignes selectionnees
			List<Station> stationList = stationLoader.getStationSelectionnees();

			// Progression
			progressDialog.setMax( stationList.size() );
			int valeurProgression = 0;

			for (Station station : stationList) {
				stationsTelechargees.add( stationLoader.getTempsAttente( station ) );
				valeurProgression++;
				progressDialog.setProgress( valeurProgression );
				// running is checked after each station, so one more call may complete after it
				// turns false.
				if (!running) {
					break;
				}
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			// The list is replaced and redrawn only here, after the dialog is dismissed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				running = false;
				listeStations = stationsTelechargees;
				dessinerView();
			}
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				running = false;
			}
		}


	}


}
