/*
 * Dialog button handler that reads the name typed into the dialog's text field and starts PDF
 * generation with it as the file name prefix.
 */
package app.images;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.telrorix.indiadocscanner.ImagePreviewActivity;
import com.telrorix.indiadocscanner.R;

public class PdfNameDialogListener implements DialogInterface.OnClickListener {
    public final ImagePreviewActivity activity;
    public final View view;

    public PdfNameDialogListener(ImagePreviewActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String name = ((EditText) view.findViewById(R.id.pdfname_editText)).getText().toString();
        // An empty field falls back to the default prefix. Text made only of spaces is not empty,
        // so it is used as given.
        if (name.isEmpty()) {
            ImagePreviewActivity.generatePdf(activity, "BharatDocumentScanner");
        } else {
            ImagePreviewActivity.generatePdf(activity, name);
        }
    }
}
