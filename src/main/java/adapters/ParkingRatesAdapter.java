/*
 * Shows the rate plans of the rates screen and tracks one selected plan by its id rather than its
 * position, so the selection survives changes to the list. A tap hands the new id, or -1 to clear,
 * to selectById, which redraws everything. getSelected maps the id back to a plan, and deleteRate
 * archives a plan in the database before dropping it from the list.
 */
package adapters;

import com.car.android.parking.locator.R;
import com.car.android.parking.locator.activities.ParkingRatesListActivity;

import database.ParkingDatabase;

import model.PriceTier;
import model.RatePlan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The rate plans of the rates screen, with at most one selected. Tapping the selected plan again
 * clears the selection.
 */
public class ParkingRatesAdapter extends RecyclerView.Adapter<ParkingRatesAdapter.RateHolder> {
    private ArrayList<RatePlan> rates;
    private final ParkingRatesListActivity activity;
    /**
     * -1 means no plan is selected.
     */
    private long selectedId = -1;

    public ParkingRatesAdapter(ArrayList<RatePlan> rates, ParkingRatesListActivity activity) {
        this.rates = rates;
        this.activity = activity;
    }

    static class RateHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView tiers;

        RateHolder(View view) {
            super(view);
            name = view.findViewById(R.id.rateName);
            tiers = view.findViewById(R.id.rateTiers);
        }
    }

    @NonNull
    @Override
    public RateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_item, parent, false));
    }

    /**
     * The second tier, when there is one, is charged first, so it is listed first.
     */
    @Override
    public void onBindViewHolder(@NonNull RateHolder holder, int position) {
        RatePlan rate = rates.get(position);
        ArrayList<PriceTier> tiers = rate.getTiers();
        // The first tier is always shown, so a plan needs at least one tier. With two tiers the
        // text is the second tier's description, a line break, then the first tier's period cost.
        String text = tiers.get(0).formatPeriodCost(activity, true);
        if (tiers.size() > 1) {
            text = tiers.get(1).describe(activity) + "\n" + text;
        }
        holder.name.setText(rate.getPlanName());
        holder.tiers.setText(text);
        holder.itemView.setBackgroundColor(rate.getPlanId() == selectedId
                ? ContextCompat.getColor(activity, R.color.selectedRow) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(view -> {
            // Tapping the selected plan gives -1 and clears it; tapping any other plan selects
            // that one in its place.
            long id = rates.get(holder.getBindingAdapterPosition()).getPlanId();
            selectById(id == selectedId ? -1 : id);
        });
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    public ArrayList<RatePlan> getRates() {
        return rates;
    }

    public void setRates(ArrayList<RatePlan> rates) {
        this.rates = rates;
    }

    public void selectById(long id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    /**
     * Null when nothing is selected or the selected id is no longer in the list.
     */
    public RatePlan getSelected() {
        for (RatePlan rate : rates) {
            if (rate.getPlanId() == selectedId) {
                return rate;
            }
        }
        return null;
    }

    /**
     * Deleting a plan archives it: it leaves the list, while parkings that use it keep its name.
     */
    public void deleteRate(RatePlan rate) {
        rate.setArchived(true);
        new ParkingDatabase(activity).update(rate.getPlanId(), rate);
        // Rows are matched by id, so the passed plan need not be the same object as the listed
        // one.
        rates.removeIf(listed -> listed.getPlanId() == rate.getPlanId());
        // A deleted plan cannot stay selected.
        if (selectedId == rate.getPlanId()) {
            selectedId = -1;
        }
        notifyDataSetChanged();
    }
}
