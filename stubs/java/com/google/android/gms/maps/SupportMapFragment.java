// Stand-in for Google Play services' SupportMapFragment: a support-library Fragment whose view is a plain
// drawing of its GoogleMap stand-in (no tiles, no Google service).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class SupportMapFragment
    extends Fragment
{

    private GoogleMap map = null;

    /*** The map of this fragment (kept for the fragment's life) */
    public GoogleMap getMap()
    {
        if (this.map == null) {
            this.map = new GoogleMap();
        }
        return this.map;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // as in Play services, loading a map makes BitmapDescriptorFactory usable
        BitmapDescriptorFactory.initialize(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
    {
        final GoogleMap gm = this.getMap();
        gm.view = new View(inflater.getContext()) {
            @Override
            protected void onDraw(Canvas c) {
                gm.draw(c, this.getWidth(), this.getHeight());
            }
        };
        return gm.view;
    }

}
