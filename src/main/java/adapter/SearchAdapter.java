/*
 * Backs an autocomplete dropdown of SearchDTO titles. tempItems is a copy of the full list made at
 * construction; nameFilter matches each typed constraint against it as a case-insensitive
 * substring, and publishResults replaces the adapter's contents with the matches. getView reads
 * items, the list handed to the ArrayAdapter constructor, which ArrayAdapter uses as its backing
 * list, so clear and add change what it shows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brivino.stylhub.R;

import java.util.ArrayList;
import java.util.List;

import model.SearchDTO;

public class SearchAdapter extends ArrayAdapter<SearchDTO> {
    Context context;
    int resource, textViewResourceId;
    /**
     * tempItems is the fixed source for filtering and is unaffected when clear and add rewrite
     * items; suggestions holds the latest matches.
     */
    List<SearchDTO> items, tempItems, suggestions;

    public SearchAdapter(Context context, int resource, int textViewResourceId, List<SearchDTO> items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        tempItems = new ArrayList<>(items);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView when the list offers one and inflates area_row only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.area_row, parent, false);
        }
        // After a filter, items holds only the matches, so positions index into the filtered list.
        SearchDTO searchDTO = items.get(position);
        if (searchDTO != null) {
            TextView tv_area = view.findViewById(R.id.tv_area);
            tv_area.setText(searchDTO.getTitle());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((SearchDTO) resultValue).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            // A null constraint yields empty results with count 0, which publishResults ignores.
            // Otherwise, for example, "SHI" matches the title "Blue shirt" because both sides are
            // lower-cased.
            if (constraint != null) {
                // A fresh list for each pass: the UI thread may still be publishing the last one.
                suggestions = new ArrayList<>();
                for (SearchDTO searchDTO : tempItems) {
                    // Every title in tempItems must be non-null.
                    if (searchDTO.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(searchDTO);
                    }
                }
                results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<SearchDTO> filterList = (ArrayList<SearchDTO>) results.values;
            // When nothing matches, count is 0 and the adapter keeps showing the previous matches
            // rather than emptying.
            if (results != null && results.count > 0) {
                // Empties the backing list before the matches are added back one at a time.
                clear();
                for (SearchDTO searchDTO : filterList) {
                    add(searchDTO);
                    notifyDataSetChanged();
                }
            }
        }
    };

}
