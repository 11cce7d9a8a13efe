/*
 * List adapter that shows each PdfItem's name in an inflated row layout and reports taps on the
 * row's button through the listener field. The listener is read when the button is clicked, so it
 * can be set or replaced after the rows are built. Rows passed back by the list view are reused.
 */
package app.images.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.images.model.PdfItem;

import com.telrorix.indiadocscanner.R;

import java.util.ArrayList;

public class PdfListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<PdfItem> items;
    /**
     * Static, and reassigned on each inflate, so it holds the inflater from whichever context
     * inflated a row last.
     */
    public static LayoutInflater inflater = null;

    /**
     * While this is null, button taps do nothing.
     */
    public RowButtonListener listener;

    public PdfListAdapter(Context context, ArrayList<PdfItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface RowButtonListener {
        void onRowButtonClick(int position, View view);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (null == view) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_pdf, null);
        }

        String name = items.get(position).name;
        final TextView textView = view.findViewById(R.id.rowtext);
        final ImageButton button = view.findViewById(R.id.row_pdf_btn);

        textView.setText(name);
        // A new click handler replaces the old one each time a row is bound, so a reused row
        // reports its current position, not the one it was first built for.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RowButtonListener rowListener = listener;
                if (null != rowListener) {
                    // Passes the button itself as the view, not the whole row.
                    rowListener.onRowButtonClick(position, button);
                }
            }
        });

        return view;
    }
}
