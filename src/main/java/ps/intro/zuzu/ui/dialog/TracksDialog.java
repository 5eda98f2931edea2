/*
 * Presents audio tracks in a RecyclerView inside an AlertDialog, and closes once a track is tapped
 * or Cancel is pressed. TrackAdapter and TrackHolder read the dialog's tracks field directly, so
 * the list handed to setTracks is the one drawn. Each holder remembers the position it was last
 * bound to and reports that track to the TrackSelectListener on a tap.
 */
package ps.intro.zuzu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ps.intro.iptvupdate.R;
import ps.intro.zuzu.content.model.AudioTrackItem;

/**
 * Lists audio tracks and reports the tapped one; setTracks hands it the list before it is shown.
 * A dialog the system restores, with no list handed in, lists none.
 */
public class TracksDialog extends DialogFragment {
    private RecyclerView tracksList;
    private TrackSelectListener listener;
    private TrackAdapter adapter;

    /**
     * Only the reference is kept, not a copy; the adapter reads this list each time it counts or
     * binds rows.
     */
    public void setTracks(List<AudioTrackItem> tracks) {
        this.tracks = tracks;
    }

    /**
     * Starts empty, so the adapter counts zero rows when setTracks was never called.
     */
    private List<AudioTrackItem> tracks = new ArrayList<>();

    public void setListener(TrackSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent and false only builds the view; the AlertDialog becomes its
        // parent through setView.
        View view = inflater.inflate(R.layout.fragment_tracks, null, false);
        tracksList = (RecyclerView) view.findViewById(R.id.rv_tracks);
        tracksList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TrackAdapter();
        tracksList.setAdapter(adapter);

        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle(R.string.txt_audio_tracks)
                .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    public interface TrackSelectListener{
        /**
         * position is the row index in the list handed to setTracks, and selectedTrack is the item
         * at that index.
         */
        void onTrackSelected(int position,AudioTrackItem selectedTrack);
    }

    class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            View view=inflater.inflate(R.layout.list_item_tracks,parent,false);
            return new TrackHolder(view);
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            holder.bind(position);
        }
    }

    class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout holderLayout;
        private TextView nameView;
        private ImageView checkedView;
        /**
         * Set again on each bind, because RecyclerView reuses holders for different rows; a tap
         * reports this value.
         */
        private int position;

        public TrackHolder(View itemView) {
            super(itemView);
            holderLayout = itemView.findViewById(R.id.holder);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            checkedView = (ImageView) itemView.findViewById(R.id.img_checked);
            holderLayout.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            AudioTrackItem trackItem = tracks.get(position);
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // throwing.
            nameView.setText("" + trackItem.name);
            // Resource 0 clears the image, so a recycled row does not keep a check mark from an
            // earlier track.
            checkedView.setImageResource(
                    trackItem.selected ? R.drawable.ic_check_black_24dp :0);
        }

        @Override
        public void onClick(View v) {
            // A tap with no listener set still closes the dialog, and the selection goes
            // unreported.
            if (listener != null)
                listener.onTrackSelected(position, tracks.get(position));
            dismiss();
        }

    }
}
