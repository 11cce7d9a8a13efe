/*
 * Dialog button handler that simply dismisses the dialog; the activity argument is not kept.
 */
package app.images;

import android.content.DialogInterface;

import com.telrorix.indiadocscanner.MainActivity;

public class MainCancelListener implements DialogInterface.OnClickListener {
    public MainCancelListener(MainActivity activity) { }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
