package com.garmemex.app.smartpharma;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen for toggling formulation filters. The state lives in main.colors, a list of groups, each
 * holding Colore entries, where index 0 is the group's "all" entry.
 */
public class FiltriRicerca extends ExpandableListActivity {

	private ColorAdapter expListAdapter; //Adapter della Lista Espandibile Gialli
	/**
	 * Static, so the flag keeps its last value across instances of this screen; only RilevaFiltri
	 * assigns it.
	 */
	static boolean filtriattivi; // Macro Per rilevare se uno o più filtri sono attivi
	static TextView FiltriText;// Testo esplicativo deglifiltri
	Button selezall; //Pulsante Seleziona Tutto
	Button deselezall; //Pulsante Deseleziona Tutto


	//Inizializza Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		//Menu delle ricerche avanzate tramite filtro
		setContentView(R.layout.filtri);	

		//Riconosce Filtri Attivi
		FiltriText=(TextView) findViewById(R.id.textViewFiltri);

		// Set up our adapter
		//Adapter delal lista gialla
		expListAdapter = new ColorAdapter(this, main.groupNames,main.colors);
		//Imposta l'adapter della lista gialla
		setListAdapter( expListAdapter );
		//Imposta profondità della lista gialla
		final float scala = getResources().getDisplayMetrics().density;
		// Converts 50dp to pixels, rounded to the nearest: density 1.5 gives 75.5, cast to 75;
		// density 3.0 gives 150.
		int larghezzadp = (int) (50 * scala + 0.5f);
		getExpandableListView().setIndicatorBounds(0, larghezzadp); //Profondità della lista gialla nei vari telefoni

		selezall = (Button) findViewById(R.id.selezionatutti);
		selezall.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Toast msg = Toast.makeText(FiltriRicerca.this,
						"I filtri sono stati disattivati: saranno visualizzate tutte le forme farmaceutiche.", Toast.LENGTH_LONG);
				msg.show();

				int groupcount = main.colors.size(); //controlla quanti gruppi esistono nella lista
				for (int j = 0; j < groupcount; j++) { //per ogni gruppo
					int childcount=main.colors.get(j).size();
					for (int i = 0; i < childcount; i++) { //per ogni figlio

						Colore c= main.colors.get(j).get(i);
						// Entries are replaced with a new Colore rather than changed in place, the
						// same pattern every loop here uses.
						Colore d= new Colore(c.getColor(), true);
						//setta i figli come attivi
						main.colors.get(j).set(i, d);

					}
				}
				// Collassa i gruppi
				int howManyGroups = expListAdapter.getGroupCount();
				// Collapsing means the new states show when a group is reopened.
				for (int i = 0; i < howManyGroups; i++) {
					getExpandableListView().collapseGroup(i);
				}

				//Rileva se ci sono filtri attivi
				RilevaFiltri();

			}
		});

		deselezall = (Button) findViewById(R.id.deselezionatutti);
		deselezall.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Toast msg = Toast.makeText(FiltriRicerca.this,
						"Hai disattivato tutte le forme farmaceutiche: le ricerche non mostreranno alcun risultato finchè non ne attiverai almeno una.", Toast.LENGTH_LONG);
				msg.show();

				int groupcount = main.colors.size(); //controlla quanti gruppi esistono nella lista
				for (int j = 0; j < groupcount; j++) { //per ogni gruppo
					int childcount=main.colors.get(j).size();
					for (int i = 0; i < childcount; i++) { //per ogni figlio

						Colore c= main.colors.get(j).get(i);
						// With every child off, RilevaFiltri below reports filters as active as
						// long as some group has an entry past index 0.
						Colore d= new Colore(c.getColor(), false);
						//setta i figli come disattivi
						main.colors.get(j).set(i, d);

					}
				}
				// Collassa i gruppi
				int howManyGroups = expListAdapter.getGroupCount();
				for (int i = 0; i < howManyGroups; i++) {
					getExpandableListView().collapseGroup(i);
				}

				//Rileva se ci sono filtri attivi
				RilevaFiltri();

			}
		});

		//Macro booleano per rilevare filtri attivi
		RilevaFiltri();

	}

	public void onContentChanged() {
		super.onContentChanged();
	}

	//Rileva se ci sono filtri attivi
	void RilevaFiltri(){
		boolean attivo = false;
		int groupcount=main.colors.size();
		for(int i=0;i<groupcount;i++){
			int childcount=main.colors.get(i).size();
			// Starts at 1 so the "all" entry never counts: filters are active as soon as any other
			// child in any group is off. Empty groups, or ones holding only index 0, never
			// activate filters.
			for(int j=1;j<childcount;j++){
				if(main.colors.get(i).get(j).getState()==false){
					attivo=true;
				}
			}
		}
		if(attivo){
			filtriattivi=true;
			FiltriText.setText("I filtri sono attivi: visualizzerai solo le formulazioni selezionate.");
		}
		else{
			filtriattivi=false;
			FiltriText.setText("I filtri non sono attivi: visualizzerai tutti i risultati");
		}
	}

	//Controlla la scelta di un colore
	public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {

		// Child 0 flips every child of the group, itself included, to the opposite of child 0's
		// current state, so mixed children all end up equal.
		if(childPosition>0){ //Se figlio è diverso da tutti i colori

			Colore c= main.colors.get(groupPosition).get(childPosition);
			Colore d= new Colore(c.getColor(), !c.getState());

			//Setta il figlio nella nuova posizione
			main.colors.get(groupPosition).set(childPosition, d);

			//Checkbox
			CheckBox cb = (CheckBox)(v.findViewById(R.id.check1));
			//Controllo se presente
			if(cb != null)
				cb.toggle();

		}
		else{ //se tutti i colori
			int childcount=main.colors.get(groupPosition).size();
			boolean attivo=main.colors.get(groupPosition).get(0).getState();
			for(int i=0; i<childcount;i++){//per ogni figlio
				Colore c= main.colors.get(groupPosition).get(i);
				Colore d= new Colore(c.getColor(), !attivo);
				//Inverte lo stato di tutti i figli in base al primo
				main.colors.get(groupPosition).set(i, d);
			}
			//Collassa per mostrare i cambiamenti
			getExpandableListView().collapseGroup(groupPosition);
			//Espandi di nuovo
			getExpandableListView().expandGroup(groupPosition);

		}
		//Rileva se ci sono filtri attivi
		RilevaFiltri();
		return false;
	}

}
