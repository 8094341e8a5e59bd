/*
 * Shows an error dialog whose title, message and button text are looked up by resource name in the
 * hosting app's package. Pressing its OK button posts a fixed result message to a newly created
 * result handler.
 */
package jp.synotia.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;

class NoahWidgetView extends LinearLayout {
	private static NoahWidgetView instance;
	private static String errorMessageKey = "err_message";

	protected NoahWidgetView() {
		super(null);
	}

	public static class WidgetErrDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// getIdentifier returns 0 when the host app defines no string with that name, so all
			// three strings are expected to exist in the app's resources.
			int titleId
			= this.getResources().
			getIdentifier(
				"jp_synotia_sdk_widget_err_title",
				"string",
				this.getActivity().getPackageName()
			);
			int messageId
			= this.getResources().
			getIdentifier(
				"jp_synotia_sdk_widget_err_message",
				"string",
				this.getActivity().getPackageName()
			);
			int okButtonId
			= this.getResources().
			getIdentifier(
				"jp_synotia_sdk_widget_err_ok_button",
				"string",
				this.getActivity().getPackageName()
			);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String link = "";

						// The message carries what code 15 and a bundle holding result 901 and an
						// empty link. Each click sends it through a freshly constructed handler.
						Message message = new Message();
						message.what = 15;
						Bundle bundle = new Bundle();
						bundle.putInt("result", 901);
						bundle.putString("link", link);
						message.setData(bundle);
						(new Noah.ResultHandler()).sendMessage(message);
					}
				});
			return builder.create();
		}
	}
}
