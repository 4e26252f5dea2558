/*
 * Adapts a list of camera groups into rows that each open the grid or list activity for that
 * group. A synthetic "Show All" row sits at position 0, so every real group appears at position
 * index plus one. Rows for real groups pass the group's "id" extra, while the "Show All" row
 * starts either activity with no id.
 */
package com.dalderel.plugs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalderel.plugs.R;
import com.dalderel.plugs.activity.CamerasGridActivity;
import com.dalderel.plugs.activity.CamerasListActivity;
import com.dalderel.plugs.data.model.CamerasGroup;

import java.util.ArrayList;

public class CameraGroupsArrayAdapter extends ArrayAdapter<CamerasGroup> {
	
	public CameraGroupsArrayAdapter(Context context, ArrayList<CamerasGroup> objects) {
		super(context, R.layout.camera_group_list_item, objects);
		
	}

    // One extra row at position 0 for "Show All"
    @Override
    public int getCount() {
        // With an empty group list the count is 1, so the "Show All" row is always shown.
        return super.getCount()+1;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) super.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		// Reuses a recycled row when one is offered, and inflates a new one only otherwise.
		if(convertView != null){
			rowView = convertView;
		}
		else{
			rowView = inflater.inflate(R.layout.camera_group_list_item,parent , false);
		}
		TextView groupName = (TextView) rowView.findViewById(R.id.group_name);
		ImageView openGrid = (ImageView) rowView.findViewById(R.id.open_grid);
		ImageView openList = (ImageView) rowView.findViewById(R.id.openlist);
		openGrid.setClickable(true);
		openList.setClickable(true);
		
		// Click listeners are set again on every bind, because a recycled row may still hold
		// listeners for its previous position.
		openGrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(getContext(), CamerasGridActivity.class);
                // Position 0 adds no "id" extra, which the opened activity can use to show every
                // camera.
                if(position != 0){
                    intent.putExtra("id", getItem(position-1).getId());
                }
                getContext().startActivity(intent);
			}
		});
		openList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CamerasListActivity.class);
                if(position != 0){
                    intent.putExtra("id", getItem(position-1).getId());
                }
                getContext().startActivity(intent);
			}
		});
		// Rows after the first map to the group one index back, e.g. row 2 shows the group at
		// index 1.
		if(position==0){
            groupName.setText("Show All");
        }
		else{
            groupName.setText(getItem(position-1).getName());
        }
		return rowView;
		
	}

}
