package org.syviro.nexttisseo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.syviro.nexttisseo.bean.Ligne;
import org.syviro.nexttisseo.bean.Station;
import org.syviro.nexttisseo.beanloader.StationLoader;
import org.syviro.nexttisseo.beanloader.StationLoaderI;
import org.syviro.nexttisseo.threads.ThreadLigne;
import org.syviro.nexttisseo.threads.ThreadStation;

/**
 * Menu préférences
 */
@SuppressWarnings("ALL")
public class PrefsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Spinner des lignes
	 */
	private Spinner spinnerLignes;

	/**
	 * Liste des données de lignes pour les spinners (doivent être en classe globale à cause des Threads)
	 */
	private ArrayList<Ligne> listeLignes = new ArrayList<Ligne>();

	/**
	 * Liste des données de stations pour les spinners (doivent être en classe globale à cause des Threads)
	 */
	private ArrayList<Station> listeStations = new ArrayList<Station>();

	/**
	 * Dialog Box permettant d'attendre les réponses du Thread
	 */
	private ProgressDialog progressDialog;

	/**
	 * On stocke la dernière position du item sélectionné pour éviter une double execution de la méthode onItemSelected
	 */
	private int lastSpinnerPosition = AdapterView.INVALID_POSITION;


	/*
	 * On a besoin de cette méthode pour repasser en paramètres les listes de données après un changement d'orientation
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving both lists and the spinner position lets recreation redraw without downloading
		// again.
		outState.putSerializable( "listeLignes", listeLignes );
		outState.putSerializable( "listeStations", listeStations );
		outState.putInt( "lastSpinnerPosition", lastSpinnerPosition );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_prefs );

		// On récupère le bouton revenir à l'accueil
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		} catch (NullPointerException e) {
			Log.d( "PrefsActivity", e.getMessage() );
		}

		// SPINNERS
		spinnerLignes = findViewById( R.id.spinnerLignes );
		spinnerLignes.setOnItemSelectedListener( this );

		// Si je suis à la création, j'initialise mes Spinners
		if (savedInstanceState == null) {
			// listeLignes is usually still empty here, so downloadDataStations does nothing.
			// Stations are then requested from onItemSelected once the spinner receives its
			// adapter.
			downloadDataLignes();
			downloadDataStations();
		} else {
			// On importe les objets sérialisés
			listeLignes = (ArrayList<Ligne>) savedInstanceState.getSerializable( "listeLignes" );
			listeStations = (ArrayList<Station>) savedInstanceState.getSerializable( "listeStations" );
			// The restored position lets dessineSpinner reselect the line, and keeps
			// onItemSelected from downloading again for that same position.
			lastSpinnerPosition = savedInstanceState.getInt( "lastSpinnerPosition" );

			// Je les dessine
			dessineSpinner();
			dessineListView();
		}

	}

	/**
	 * On met à jour le spinner
	 */
	public void dessineSpinner() {
		// An empty list gets a single placeholder line carrying the no-network message, so the
		// spinner is never empty. It needs colours, which SpinnerAdapter parses.
		if (listeLignes.size() == 0) {
			listeLignes.add( new Ligne("", "", getString( R.string.message_no_network ), "", "#FFFFFF", "#000000") );
		}

		SpinnerAdapter customAdapter = new SpinnerAdapter( PrefsActivity.this, listeLignes );
		spinnerLignes.setAdapter( customAdapter );
		// INVALID_POSITION means no line chosen yet, so the spinner keeps its default selection.
		if (lastSpinnerPosition != AdapterView.INVALID_POSITION) {
			spinnerLignes.setSelection( lastSpinnerPosition );
		}
	}

	/**
	 * On met à jour les données de la listView
	 */
	public void dessineListView() {
		// On dessine la liste
		MyCustomAdapter mListAdapter = new MyCustomAdapter( this, R.layout.pref_station, listeStations );
		ListView listView = findViewById( R.id.listViewStations );
		listView.setAdapter( mListAdapter );
	}


	/**
	 * Listener sur les éléments du spinner
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// On télécharge concernant les stations de la ligne
		if (lastSpinnerPosition != position) {
			downloadDataStations();
		}
		lastSpinnerPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Retour à l'activité appelante
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/**
	 * Affiche l'attente et lance le téléchargement des données des lignes du réseau
	 */
	public void downloadDataLignes() {
		// Indeterminate and not cancellable by the user, so it stays until dismissed in code.
		progressDialog = ProgressDialog.show( this, getString( R.string.message_download_title ), getString( R.string.message_download_text ), true, false );
		new ThreadLigne( this ).start();
	}

	/**
	 * Affiche l'attente et lance le téléchargement des données des stations de la ligne
	 */
	public void downloadDataStations() {
		// On n'enclenche ce processus que si la liste de départ n'est pas vide
		if (listeLignes.size() > 0) {
			// Replaces the previous dialog reference. getProgressDialog returns the latest one.
			progressDialog = ProgressDialog.show( this, getString( R.string.message_download_title ), getString( R.string.message_download_text ), true, false );
			// The spinner position indexes listeLignes, so the spinner adapter must be built from
			// this same list.
			new ThreadStation( this, listeLignes.get( spinnerLignes.getSelectedItemPosition() ) ).start();
		}
	}


	/**
	 * Accesseurs
	 */
	public void setListeLignes(ArrayList<Ligne> listeLignes) {
		// Only swaps the reference. Nothing is redrawn until dessineSpinner or dessineListView
		// runs.
		this.listeLignes = listeLignes;
	}

	public void setListeStations(ArrayList<Station> listeStations) {
		this.listeStations = listeStations;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}


	/**
	 * One checkbox row per station. Ticking it writes to the database immediately.
	 */
	private class MyCustomAdapter extends ArrayAdapter<Station> {

		private List<Station> stationList = new ArrayList<Station>();

		public MyCustomAdapter(Context context, int textViewResourceId,
		                       List<Station> objects) {
			super( context, textViewResourceId, objects );
			// Copies the references into its own list, so later changes to listeStations are not
			// shown until a new adapter is set.
			for (int i = 0; i < objects.size(); ++i) {
				stationList.add( objects.get( i ) );
			}
		}

		private class ViewHolder {
			CheckBox selected;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			ViewHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				row = inflater.inflate( R.layout.pref_station, null );
				holder = new ViewHolder();
				holder.selected = row.findViewById( R.id.checkBoxStation );
				row.setTag( holder );

				// The listener is attached once per inflated row and survives recycling. It reads
				// the station from the checkbox tag rather than from position.
				holder.selected.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						Station station = (Station) checkBox.getTag();
						// The flag is updated first. A selected station is inserted, an unselected
						// one deleted.
						station.setSelectionnee( checkBox.isChecked() );

						// On met à jour la base de données au fur et à mesure
						StationLoaderI stationLoaderI = new StationLoader( v.getContext() );
						if (station.isSelectionnee()) {
							stationLoaderI.insertStation( station );
						} else {
							stationLoaderI.deleteStation( station );
						}
					}
				} );

			} else {
				holder = (ViewHolder) row.getTag();
			}

			Station station = stationList.get( position );

			holder.selected.setText( station.getLibelle() );
			holder.selected.setChecked( station.isSelectionnee() );
			// Reset on every call because recycled rows move between positions.
			holder.selected.setTag( station );

			return row;
		}

	}
}
