package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordetix.android.Platform;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * A screen of items under a title, shown as a scrolling column: the title, each item's view, the
 * page set by setUrl (with the load message until the page has loaded), then one button per
 * command; a button calls the listener with its command.
 */
public class Form extends Displayable {
	protected String title;
	protected Vector<Item> items = new Vector<Item>();
	protected String url;
	protected String loadMsg;

	public Form(String title) {
		this.title = title;
	}

	public int append(Item item) {
		// The item records this form as its owner.
		item.owner = this;
		items.addElement(item);
		// The index of the new item, always the last.
		return items.size() - 1;
	}

	public void insert(int itemNum, Item item) {
		item.owner = this;
		// itemNum must be from 0 to size(); Vector throws otherwise.
		items.insertElementAt(item, itemNum);
	}

	public Item get(int itemNum) {
		return items.elementAt(itemNum);
	}

	/**
	 * The form shows this page in a WebView.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Text shown while the page loads.
	 */
	public void setLoadMsg(String loadMsg) {
		this.loadMsg = loadMsg;
	}

	/**
	 * Back fires the first command whose label begins or ends with 返回, the rule
	 * GameActivity.onKeyDown uses; without one Back does nothing here.
	 */
	public void onBack() {
		for (int i = 0; i < commands.size(); i++) {
			Command cmd = commands.elementAt(i);
			String label = cmd.getLabel();
			if (label.startsWith("返回") || label.endsWith("返回")) {
				// With no listener the matching command still ends the search.
				if (commandListener != null) {
					commandListener.commandAction(cmd, this);
				}
				return;
			}
		}
	}

	public View getView() {
		LinearLayout column = new LinearLayout(Platform.mainActivity) {
			// A ScrollView measures its column without a height bound, which a list of check boxes
			// takes as one row; bounded, the list shows every row.
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// MAX_VALUE >> 2 still fits a measure spec's size bits, whose top two bits hold
				// the mode, and is too big to cut the column short.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		column.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(Platform.mainActivity);
		titleView.setText(title);
		column.addView(titleView);
		for (int i = 0; i < items.size(); i++) {
			Item item = items.elementAt(i);
			// Views are rebuilt on each getView; init runs first so the item's view exists.
			item.init(MIDlet.DEFAULT_MIDLET, column);
			View v = item.getView();
			// A view from an earlier getView still has its old column as parent, and addView
			// throws on a view that has one.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			column.addView(v);
		}
		if (url != null) {
			final TextView loading = new TextView(Platform.mainActivity);
			loading.setText(loadMsg);
			// With no load message the line takes no space.
			loading.setVisibility(loadMsg == null ? View.GONE : View.VISIBLE);
			column.addView(loading);
			WebView page = new WebView(Platform.mainActivity);
			page.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String finished) {
					loading.setVisibility(View.GONE);
				}
			});
			page.getSettings().setJavaScriptEnabled(true);
			page.loadUrl(url);
			column.addView(page);
		}
		for (int i = 0; i < commands.size(); i++) {
			final Command cmd = commands.elementAt(i);
			Button button = new Button(Platform.mainActivity);
			button.setText(cmd.getLabel());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (commandListener != null) {
						commandListener.commandAction(cmd, Form.this);
					}
				}
			});
			column.addView(button);
		}
		ScrollView scroll = new ScrollView(Platform.mainActivity);
		// A ScrollView takes one child, so everything goes into the column.
		scroll.addView(column);
		return scroll;
	}
}
