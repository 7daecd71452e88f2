/*
 * Turns each Room of the list into a row view and fills its text fields in the Georgia typeface
 * held by DominoActivity. A recycled row is reused when the list passes one in.
 */
package dranovio.reznic.net.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dranovio.reznic.net.DominoActivity;
import dranovio.reznic.net.R;

import java.util.ArrayList;

public class RoomAdapter extends ArrayAdapter<Room> {

	private Context context;
	
	public RoomAdapter(Context context, int textViewResourceId, ArrayList<Room> rooms) {
		super(context, textViewResourceId, rooms);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// Inflating only when no recycled view arrives avoids building a new row per item; passing
		// a null root drops layout parameters declared on the row's top element.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row, null);
		}
		
		Room r = getItem(position);
		
		// A null item leaves a recycled row showing whatever text it held before.
		if (r != null) {
			TextView roomName = v.findViewById(R.id.room_name);
			TextView roomPlayersNumber = v.findViewById(R.id.room_players_number);
			TextView roomTurnTime = v.findViewById(R.id.room_turn_time);
			TextView roomHostName = v.findViewById(R.id.room_host_name);
			TextView roomMaxScore = v.findViewById(R.id.room_max_score);
			
			// Each view is null-checked, so a row layout lacking one of these ids still shows the
			// rest.
			if (roomMaxScore != null) {
				roomMaxScore.setTypeface(DominoActivity.FONT_GEORGIA);
				roomMaxScore.setText(String.valueOf(r.getMaxScore()));
			}
			if (roomName != null) {
				roomName.setTypeface(DominoActivity.FONT_GEORGIA);
				roomName.setText(r.getName());
			}
			if (roomPlayersNumber != null) {
				roomPlayersNumber.setTypeface(DominoActivity.FONT_GEORGIA);
				// Concatenation yields text such as "2/4" for two players in a four-seat room;
				// String.valueOf then returns that same string.
				roomPlayersNumber.setText(String.valueOf(r.getPlayersCount() + "/" + r.getRoomSize()));
			}
			if (roomTurnTime != null) {
				roomTurnTime.setTypeface(DominoActivity.FONT_GEORGIA);
				roomTurnTime.setText(String.valueOf(r.getTurnTime()));
			}
			if (roomHostName != null) {
				roomHostName.setTypeface(DominoActivity.FONT_GEORGIA);
				roomHostName.setText(r.getHostName());
			}
		}
		
		return v;
	}

}
