// Stand-in for Play services' PlaceAutocompleteFragment: an EditText whose text, on the editor action, is the selected place (no geocoding: "lat,lng" text gives the position, other text 0,0).
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocompleteFragment extends Fragment {
    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(getActivity());
        input.setHint("Search");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String text = view.getText().toString();
                // Any editor action reports a selection, even on empty text, and onError is never
                // called; Play services reports only a picked prediction.
                listener.onPlaceSelected(new Place(text, positionOf(text)));
                return true;
            }
        });
        return input;
    }

    private static LatLng positionOf(String text) {
        String[] parts = text.split(",");
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return new LatLng(0, 0);
        }
    }

    /**
     * Stored only: the filter limits nothing here.
     */
    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
