/*
 * Feeds an expandable list with group rows from groups and child rows from the nested colors list,
 * where colors.get(g) holds the children of group g, so colors needs an entry for each group. Each
 * child row shows a colour name and a checkbox. A click flips that entry's state in the shared
 * main.colors list, then RilevaFiltri rescans every group to set FiltriRicerca.filtriattivi and
 * its status text. Row views passed back by the list are reused instead of inflated again.
 */
package com.garmemex.app.smartpharma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorAdapter extends BaseExpandableListAdapter {

        //Lista con elementi da visualizzare
        private ArrayList<ArrayList<Colore>> colors;
        private ArrayList<Colore> groups;
        private LayoutInflater inflater;
		private Context context;
        //Costruttore
        public ColorAdapter(Context context, ArrayList<Colore> groups, ArrayList<ArrayList<Colore>> colors) {
                this.context = context;
        	this.groups = groups;
                this.colors = colors;
                inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
                return colors.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
                // For example, group 2, child 5 gives 2 * 1024 + 5 = 2053.
                return groupPosition * 1024 + childPosition;  // Max 1024 children per group
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                        boolean isLastChild, View convertView, ViewGroup parent) {
                
                View v = null;
                if (convertView != null)
                        v = convertView;
                else
                        v = inflater.inflate(R.layout.child_row, parent, false);
                

                final Colore c = (Colore) getChild(groupPosition, childPosition);
                
                // Reused rows keep their old checkbox, so its checked state and listener are set
                // again on every bind, not only when the row is inflated.
                final CheckBox cb = (CheckBox) v.findViewById(R.id.check1);
                cb.setChecked(c.getState());
                cb.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Colore c = main.colors.get(groupPosition).get(childPosition);
						// The entry is replaced by a new Colore with the flipped state rather than
						// changed in place; the positions are the final parameters captured when
						// this row was bound.
						main.colors.get(groupPosition).set(childPosition, new Colore(c.getColor(), !(c.getState())));
						
						RilevaFiltri();
						
					}
				});
                
                // Child 0 of each group never shows a checkbox, which matches RilevaFiltri
                // skipping index 0 when it looks for unchecked entries.
                if (childPosition==0)
                	cb.setVisibility(View.INVISIBLE);
                else
                	cb.setVisibility(View.VISIBLE);
                
                TextView tv = (TextView) v.findViewById(R.id.childname);
                
                if (tv != null) {
                        tv.setText(c.getColor());
                }

                return v;
        }
        
        void RilevaFiltri()
        {
        	// Cleared first so the flag ends true only if some child at index 1 or above is
        	// unchecked; for example, a group whose children are checked, checked, unchecked gives
        	// true, and all checked gives false.
        	FiltriRicerca.filtriattivi=false;
        	
        	int gruppi = main.colors.size();
        	for (int i=0; i<gruppi; i++) {
				int figli = main.colors.get(i).size();
				for (int j=1; j<figli; j++) {
					if (main.colors.get(i).get(j).getState()==false)
						FiltriRicerca.filtriattivi=true;
				}
			}
        	
        	// The status text always follows the flag just computed, so it is rewritten on every
        	// checkbox click.
        	if (FiltriRicerca.filtriattivi)
        		FiltriRicerca.FiltriText.setText("I filtri sono attivi: visualizzerai solo le formulazioni selezionate.");
        	else
        		FiltriRicerca.FiltriText.setText("I filtri non sono attivi: visualizzerai tutti i risultati");
        		
        }

        @Override
        public int getChildrenCount(int groupPosition) {
                return colors.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
                return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
                return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
                return groupPosition * 1024; // To be consistent with getChildId
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                        View convertView, ViewGroup parent) {

                View v = null;
                if (convertView != null)
                        v = convertView;
                else
                	v = inflater.inflate(R.layout.group_row, parent, false);

                Colore group = (Colore) getGroup(groupPosition);

                TextView tv = (TextView) v.findViewById(R.id.groupname);
                if (tv != null) {
                        tv.setText(group.getColor());
                }

                return v;
        }

        @Override
        public boolean hasStableIds() {
                // Ids come from positions alone, as built in getChildId and getGroupId.
                return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
                return true;
        }

        // Do nothing when a group is expanded.
        @Override
        public void onGroupExpanded(int groupPosition) {
                // Do nothing
        }

        // Do nothing when a group is collapsed.
        @Override
        public void onGroupCollapsed(int groupPosition) {
                // Do nothing
        }
}
