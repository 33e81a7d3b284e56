/*
 * Builds the rows of the line spinner from a list of Ligne beans. Each row shows an icon chosen
 * from the line's type, the short label drawn in the line's own background and text colours, and
 * the long label. The list is kept by reference, so getCount follows later changes to it.
 */
package org.syviro.nexttisseo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.syviro.nexttisseo.bean.Ligne;

/**
 * Adapter pour permettre d'afficher l'image dans le spinner Line
 */
public class SpinnerAdapter extends BaseAdapter {
	Context context;
	List<Ligne> ligneList;
	LayoutInflater inflater;

	/**
	 * Constructeur
	 *
	 * @param applicationContext
	 * @param ligneList
	 */
	public SpinnerAdapter(Context applicationContext, List<Ligne> ligneList) {
		this.context = applicationContext;
		this.ligneList = ligneList;
		inflater = LayoutInflater.from( applicationContext );
	}

	@Override
	public int getCount() {
		return ligneList.size();
	}

	@Override
	public Object getItem(int i) {
		// getItem and getItemId give nothing useful for any position, so a caller reads the choice
		// by position.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// A new row is inflated on each call, and the recycled view passed in is ignored.
		view = inflater.inflate( R.layout.spinner_prefs, null );
		ImageView icon = view.findViewById( R.id.imageViewIcon );
		TextView noLigne = view.findViewById( R.id.textViewNoLigne );
		TextView textLigne = view.findViewById( R.id.textViewTextLigne );

		// On adapte l'image du spinner
		switch (ligneList.get( i ).getType()) {
			case "métro":
				icon.setImageResource( R.drawable.metro );
				break;
			case "tramway":
				icon.setImageResource( R.drawable.tramway );
				break;
			case "bus":
				// A bus whose short label starts with "L" gets the lineo icon: "L1" gives lineo,
				// "14" gives bus.
				if (ligneList.get( i ).getLibelleCourt().startsWith( "L" )) {
					icon.setImageResource( R.drawable.lineo );
				} else {
					icon.setImageResource( R.drawable.bus );
				}
				break;
			case "transport à la demande":
				icon.setImageResource( R.drawable.tad );
				break;
			// Any other type falls back to lineo. This includes the empty type of the no-network
			// placeholder.
			default:
				icon.setImageResource( R.drawable.lineo );
				break;
		}
		noLigne.setText( ligneList.get( i ).getLibelleCourt() );
		// Color.parseColor throws IllegalArgumentException on text it can't read, such as an empty
		// string, so each Ligne needs colours like "#FFFFFF".
		noLigne.setBackgroundColor( Color.parseColor( ligneList.get( i ).getCouleurBack() ) );
		noLigne.setTextColor( Color.parseColor( ligneList.get( i ).getCouleurText() ) );
		textLigne.setText( ligneList.get( i ).getLibelleLong() );
		return view;
	}
}
