/*
 * Binds the trips of the history screen to rows and runs the selection mode together with
 * HistoryActivity. A long tap turns selecting on and asks the activity to start its action mode.
 * After that, each tap flips the trip's active flag, redraws that row and reports the new count
 * for the title. The action mode calls getSelected, removeItems and clearSelection, and
 * updateEvent brings back a trip edited on its details screen.
 */
package adapters;

import app.location.PhotoStorage;
import app.notify.AppUtils;
import app.notify.StringIds;

import com.bumptech.glide.Glide;
import com.car.android.parking.locator.R;
import com.car.android.parking.locator.activities.HistoryActivity;
import com.car.android.parking.locator.activities.ParkingEventViewActivity;

import model.Trip;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The past parkings, newest first. A tap opens the parking; a long tap starts selecting, and
 * while selecting a tap toggles a row. The selection is kept in each Trip's active flag.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.EventHolder> {
    /**
     * This is the caller's list itself, not a copy, so removeItems and updateEvent change it in
     * place.
     */
    private final ArrayList<Trip> events;
    private final HistoryActivity activity;
    /**
     * True from the first long tap until clearSelection; it decides whether a tap opens a trip or
     * toggles it.
     */
    private boolean selecting = false;

    public HistoryAdapter(ArrayList<Trip> events, HistoryActivity activity) {
        this.events = events;
        this.activity = activity;
    }

    static class EventHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView time;
        final TextView address;
        final TextView duration;
        final TextView cost;

        EventHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.historyPhoto);
            time = view.findViewById(R.id.historyTime);
            address = view.findViewById(R.id.historyAddress);
            duration = view.findViewById(R.id.historyDuration);
            cost = view.findViewById(R.id.historyCost);
        }
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, int position) {
        Trip event = events.get(position);
        holder.time.setText(AppUtils.formatDateTime(event.getTime(), activity));
        // The address wins, then the coordinates, then a not-available text, so this line of every
        // row shows something.
        if (!event.getAddress().isEmpty()) {
            holder.address.setText(event.getAddress());
        } else if (event.hasLocation()) {
            holder.address.setText(event.getCoordinatesText());
        } else {
            holder.address.setText(StringIds.not_available);
        }
        // An elapsed time of -1 marks a parking that has not ended yet.
        holder.duration.setText(event.getElapsedTime() == -1 ? activity.getString(StringIds.elapsed_ongoing)
                : AppUtils.formatDuration(event.getElapsedTime()));
        holder.cost.setText(AppUtils.formatPrice(event.getCost(), activity, true));
        // The image is cleared when there is no photo, because a recycled holder may still show
        // another trip's picture.
        if (event.getPhotoName().isEmpty()) {
            holder.photo.setImageDrawable(null);
        } else {
            Glide.with(activity).load(PhotoStorage.toFileUriString(activity, event.getPhotoName())).into(holder.photo);
        }
        holder.itemView.setBackgroundColor(event.isActive()
                ? ContextCompat.getColor(activity, R.color.selectedRow) : Color.TRANSPARENT);
        // The position is read when the tap happens, not at bind time, since rows can move after
        // they are bound.
        holder.itemView.setOnClickListener(view -> onClick(holder.getBindingAdapterPosition()));
        holder.itemView.setOnLongClickListener(view -> onLongClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    private void onClick(int position) {
        if (selecting) {
            toggle(position);
        } else {
            activity.getResultLauncher().launch(new Intent(activity, ParkingEventViewActivity.class)
                    .putExtra("com.car.android.parking.locator.VIEW_PARKING_EVENT", events.get(position)));
        }
    }

    private boolean onLongClick(int position) {
        // Only the first long tap starts the action mode; later long taps just toggle, like a tap
        // does.
        if (!selecting) {
            selecting = true;
            activity.startActionMode();
        }
        toggle(position);
        return true;
    }

    private void toggle(int position) {
        Trip event = events.get(position);
        event.setActive(!event.isActive());
        notifyItemChanged(position);
        // getSelected scans the whole list, so the count in the title is always recomputed from
        // the flags.
        activity.updateActionModeTitle(getSelected().size());
    }

    /**
     * Puts the parking returned from its details screen in place of the row with the same id.
     */
    public void updateEvent(Trip update) {
        // Trips are matched by id; if none matches, the update is dropped and nothing is redrawn.
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId() == update.getId()) {
                events.set(i, update);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public List<Trip> getSelected() {
        List<Trip> selected = new ArrayList<>();
        for (Trip event : events) {
            if (event.isActive()) {
                selected.add(event);
            }
        }
        return selected;
    }

    /**
     * removeAll finds the rows through Trip equality; any row may shift, so the whole list is
     * redrawn.
     */
    public void removeItems(List<Trip> removed) {
        events.removeAll(removed);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Reset here rather than on delete, since every way out of the action mode ends in this
        // call.
        selecting = false;
        for (Trip event : events) {
            event.setActive(false);
        }
        notifyDataSetChanged();
    }
}
