/*
 * Shows the prescription notes from Mn_v_tbl_note_prescrizione.txt as an expandable list, where
 * each note number is a group whose single child is the note's text. onCreate reads the file,
 * splits it into CRLF lines and '|' fields, and fills two parallel lists that the inner adapter
 * reads by group position. Both lists are filled only in onCreate, so the position-based ids the
 * adapter reports stay stable.
 */
package com.garmemex.app.smartpharma;

import android.app.ExpandableListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class note extends ExpandableListActivity {
    ArrayList<String> numeronota = new ArrayList<String>();
    ArrayList<String> nota = new ArrayList<String>();
    ExpandableListAdapter mAdapter = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		String sDirectoryPath = Environment.getExternalStorageDirectory()+"/Android/data/com.garmemex.app.smartpharma/files/Mn_v_tbl_note_prescrizione.txt";

	String ds = "";
	try {  
    File fileEntry = new File(sDirectoryPath);
    int numerocaratteri = (int) fileEntry.length();
    FileInputStream vfile = new FileInputStream(sDirectoryPath);
	byte[] VettoreFile = new byte[numerocaratteri];
	vfile.read(VettoreFile);
	vfile.close();
	ds = new String(VettoreFile);
        } catch(IOException ex)
        {
        // On a read failure the message is shown and ds stays empty, which splits into one empty
        // line and produces no notes.
        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

		String[] righe = ds.split("\r\n",-1);
		numeronota.clear();
		nota.clear();
		for(int i=0; i<righe.length; i++){
			String[] campi = righe[i].split("\\|",-1);
			// A line with no '|' has only one field, so campi[1] throws and the empty catch skips
			// it, which covers the empty trailing line too; fields after the second are ignored.
			try {
				if(campi[1] != null){
					// Both lists grow together, so index i in numeronota and nota describes the
					// same note.
					numeronota.add("Nota: " + campi[0]);
					nota.add(campi[1]);
				}
			} catch (Exception e) {
			}
		}
		mAdapter = new MyExpandableListAdapter();
		setListAdapter(mAdapter);
	}
    
   public class  MyExpandableListAdapter  extends  BaseExpandableListAdapter {
        // Vrat obecnych zobrazení vo väších rozmeroch
        public  TextView getGenericView () {
             // Builds a fresh group row; the padding converts 50 dp to pixels with rounding, e.g.
             // density 2.0 gives 100.5, truncated to 100 px.
             AbsListView.LayoutParams lp = new  AbsListView.LayoutParams(
             ViewGroup.LayoutParams. FILL_PARENT , ViewGroup.LayoutParams. WRAP_CONTENT );
             TextView textView = new  TextView(note. this );
             textView.setLayoutParams(lp);
             
             // Seznam zarovnaný doľava.
             textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT );
             // Nastavenie vytreprúk zľava v bodoch
             textView.setPadding((int)(50 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);           
             return  textView;
            } 
        public  TextView getGenericView2 () {
                 // Same as getGenericView but with an 18 dp indent, used for the note text under
                 // each group.
                 AbsListView.LayoutParams lp = new  AbsListView.LayoutParams(
                 ViewGroup.LayoutParams. FILL_PARENT , ViewGroup.LayoutParams. WRAP_CONTENT );
                 TextView textView = new  TextView(note. this );
                 textView.setLayoutParams(lp);
                 
                 // Seznam zarovnaný doľava.
                 textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT );
                 // Nastavenie vytreprúk zľava v bodoch
                 textView.setPadding((int)(18 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);           
                 return  textView;
                } 
        
    	// Child style 
        public  View getChildView(int groupPosition, int childPosition,  boolean isLastChild,
                View convertView, ViewGroup parent) {
        	// A new view is built on every call, and convertView is never reused.
        	TextView textView = getGenericView2();
            // Nastavte hodnoty prevodného datového poľa
            textView.setText(getChild(groupPosition, childPosition).toString());
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(0xFF3F6B87);
            textView.setTextSize(20);        
            return  textView;        }
 
        /**
         * Each group has one child, so childPosition is ignored and the group's note text is
         * returned.
         */
        public  Object getChild(int groupPosition, int childPosition) {
            // načítanie údajov z fyzického poľa
            return  nota.get(groupPosition);        }
 
        public  long  getChildId(int groupPosition, int childPosition) {
        	
            return  childPosition;        }
 
        public  int  getChildrenCount(int groupPosition) {
        	// Always one child: the full text of that note.
        	return 1;
        }
 
        // Group Style
        public  View getGroupView(int groupPosition,  boolean  isExpanded, View convertView,
                ViewGroup parent) {
        	TextView textView = getGenericView();
        	textView.setTextSize(25);  
        	// Nastavenie textu zo zdrojového poľa
            textView.setText(numeronota.get(groupPosition));
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(0xFF3F6B87);   
            return  textView;        }
 
        // Udáva názov skupiny Pre
        public  Object getGroup(int groupPosition) {
        	return numeronota.get(groupPosition);
        }
 
        // Uvádza počty skupín
        public  int  getGroupCount() {
        	// Counted from nota, which has the same size as numeronota because they are filled
        	// together.
        	return nota.size();
        	
         }
 
        public  long  getGroupId(int groupPosition) {
        	return groupPosition;
        }
 
        /**
         * Ids are the positions, which stay valid because the lists never change after onCreate.
         */
        public  boolean hasStableIds() {
             return  true ;
        }
 
        public  boolean isChildSelectable( int groupPosition,  int childPosition) {
             return  true ;
        }

   }        
}
