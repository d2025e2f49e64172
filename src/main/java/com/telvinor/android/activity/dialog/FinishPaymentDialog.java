/*
 * Shows the payment-result dialog for the current order of a FinishPaymentActivity: it picks a
 * tablet or phone layout, sets a logo from the order's numeric payment method, and fills a footer
 * with a support address. It blinks the status text until setStatusMessage delivers a real status.
 * startPendingModeDelay locks the dialog for 30 seconds, during which the close button only shows
 * a wait toast, and then restores normal closing. Any dismissal cancels the activity's request,
 * drops the pending unlock and finishes the activity; close also clears the dataset's current
 * order.
 */
package com.telvinor.android.activity.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvinor.android.R;
import com.telvinor.android.activity.FinishPaymentActivity;
import com.telvinor.android.data.Order;
import com.telvinor.android.views.TakeawayTextView;

public class FinishPaymentDialog extends TakeawayDialog {

    public static final String TAG = "FINISH_PAYMENT_DIALOG";
    /**
     * Read once in the constructor, so getContent works on that order even if the dataset's
     * current order is replaced later.
     */
    private Order order;
    private ImageView paymentImage;
    private TakeawayTextView statusHeader;
    private TakeawayTextView statusMessage;
    private TakeawayTextView footer;
    /**
     * Set only by setStatusMessage; each blink tick checks it and stops the loop with the message
     * left visible.
     */
    private boolean statusReceived = false;
    /**
     * Checked by close to choose between a wait toast and dismissing.
     */
    private boolean isPendingMode = false;

    private ProgressBar progress;
    /**
     * Kept together with pendingHandler so dismiss can remove the 30-second unlock if the dialog
     * goes before it fires.
     */
    private Runnable pendingRunnable;
    private Handler pendingHandler;


    public FinishPaymentDialog(FinishPaymentActivity activity, String title) {
        super(activity, title,true);
        order = activity.getDataset().getCurrentOrder();
    }

    @Override
    protected View getContent() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        if (activity.isTablet()) {
            view = inflater.inflate(R.layout.finish_payment_dialog_tablet, null);
        } else {
            view = inflater.inflate(R.layout.finish_payment_dialog, null);
        }
        paymentImage = view.findViewById(R.id.paymentLogo);
        statusHeader = view.findViewById(R.id.paymentStatusHeader);
        statusHeader.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status));

        statusMessage = view.findViewById(R.id.paymentStatus);
        statusMessage.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_one));

        progress = view.findViewById(R.id.progress);
        // Started only after statusMessage is bound, because every tick reads and toggles it.
        startBlinking();

        footer = view.findViewById(R.id.paymentFooter);

        // Logo and footer are set only when the order carries a non-empty payment method. The
        // value must parse as a decimal integer, or parseInt throws NumberFormatException. An id
        // with no matching case leaves the image view untouched.
        if (order.getPaymentMethod() != null && order.getPaymentMethod().length() > 0) {
            // Payment method ids map to their logo
            switch (Integer.parseInt(order.getPaymentMethod())) {

                case 18:
                    paymentImage.setImageResource(R.drawable.finish_paypal);
                    break;
                case 6:
                    paymentImage.setImageResource(R.drawable.finish_creditcard);
                    break;

                case 31:
                    paymentImage.setImageResource(R.drawable.finish_payu);
                    break;

                case 3:
                    paymentImage.setImageResource(R.drawable.finish_ideal);
                    break;

                case 15:
                    paymentImage.setImageResource(R.drawable.payment_sofort);
                    break;
                case 16:
                    paymentImage.setImageResource(R.drawable.finish_mrcash);
                    break;
                case 33:
                    paymentImage.setImageResource(R.drawable.finish_momo);
                    break;
                case 30:
                    paymentImage.setImageResource(R.drawable.ic_google_pay);
                    break;

            }

            // Falls back to the email_address string unless the current country has a non-empty
            // support address.
            String emailAddress;
            emailAddress = activity.getString(R.string.email_address);
            // check if customercare email is available(set) then set that address.
            if (dataset.getCurrentCountry() != null && dataset.getCurrentCountry().getCustomerSupportEmail() != null &&
                    dataset.getCurrentCountry().getCustomerSupportEmail().length() > 0) {
                emailAddress = dataset.getCurrentCountry().getCustomerSupportEmail();
            }

            String footerMessage =
                    activity.getString(R.string.checkout_section, R.string.payment_section, R.string.payment_feedback);
            // String.replace swaps every "$email" token in the feedback text, not just the first.
            footerMessage = footerMessage.replace("$email", emailAddress);
            footer.setText(footerMessage);

        }

        return view;
    }

    /**
     * Marks the status as received so the blink loop ends on its next tick. It also forces the
     * text visible at once, in case a tick had just hidden it.
     */
    public void setStatusMessage(String message) {
        statusReceived = true;
        statusMessage.setText(message);
        statusMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Each tick starts a new thread that sleeps 750 ms and then posts back to the Handler's
     * thread, where the text is toggled; the loop re-arms itself by calling startBlinking again.
     * The Handler binds to the calling thread, so this must be called on a thread with a Looper.
     */
    private void startBlinking() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(750);
                } catch (Exception e) {
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Nothing reschedules after this return, so the loop ends for good once
                        // the activity is null or finishing or the dialog is not showing.
                        if (activity == null || activity.isFinishing() || !isShowing()) {
                            return;
                        }

                        if (statusMessage.getVisibility() == View.VISIBLE) {
                            statusMessage.setVisibility(View.INVISIBLE);

                        } else {
                            statusMessage.setVisibility(View.VISIBLE);
                        }

                        // After a status arrives, the toggle above is overridden so the text stays
                        // visible, and no further tick is scheduled.
                        if (statusReceived) {
                            statusMessage.setVisibility(View.VISIBLE);
                        } else {
                            startBlinking();
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void dismiss() {
        // The dialog closes first, then the request is cancelled, the pending unlock removed and
        // the activity finished, so every dismissal also leaves the screen.
        super.dismiss();
        ((FinishPaymentActivity) activity).cancelRequest();
        if(pendingHandler != null && pendingRunnable != null){
            pendingHandler.removeCallbacks(pendingRunnable);
        }
        activity.finish();
    }

    @Override
    public void close() {
        // While pending, closing is refused with a long toast. Otherwise the current order is
        // cleared right after dismiss.
        if(isPendingMode){
            Toast.makeText(activity, activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_please_wait), Toast.LENGTH_LONG).show();
        } else {
            dismiss();
            dataset.setCurrentOrder(null);
        }
    }

    /**
     * Locks the dialog by showing progress, ignoring back and outside taps, and swapping the close
     * button for a wait toast. After 1000 * 30 = 30000 ms, pendingRunnable restores cancelling and
     * points the button back at close().
     */
    public void startPendingModeDelay() {

        progress.setVisibility(View.VISIBLE);
        this.cancelable = false;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(activity, activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_please_wait), Toast.LENGTH_LONG).show();
            }
        });

        pendingRunnable = new Runnable() {

            @Override
            public void run() {
                FinishPaymentDialog.this.cancelable = true;
                FinishPaymentDialog.this.setCanceledOnTouchOutside(true);
                FinishPaymentDialog.this.setCancelable(true);

                dialogCloseButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
        };

        pendingHandler = new Handler();
        pendingHandler.postDelayed(pendingRunnable, 1000 * 30);

    }



    @Override
    public String getTag() {
        return TAG;
    }

}
