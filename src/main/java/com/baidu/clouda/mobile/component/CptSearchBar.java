/*
 * A search field that inflates its layout into itself, binds the input, clear icon and cancel
 * label, and sends their events to one OnSearchBarListener set by the host. Edits go through the
 * text watcher, which reports emptied text and changed keywords and shows or hides the clear icon.
 * The keyboard's search action submits the current text, and the cancel label reports
 * cancellation. Callbacks fire only after setOnSearchBarListener has been called.
 */
package com.baidu.clouda.mobile.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义SearchBar控件，使用动态引入widget_search_bar.xml布局，自定义输入框清除图标的显隐，“取消”的监听回调，输入框键盘完成按钮的回调
 * 
 */
public class CptSearchBar extends FrameLayout {

	@ViewInject(R.id.searchParam)
	private EditText searchInput;
	@ViewInject(R.id.cancelSearch)
	private TextView cancelButton;
	@ViewInject(R.id.clearParam)
	private ImageView clearButton;

	/**
	 * The single receiver of every callback; while it is null all events are dropped, though the
	 * clear icon still toggles with the text.
	 */
	private OnSearchBarListener listener;
	
	public interface OnSearchBarListener {
		public void onQueryTextSubmit(String query);

		public void onKeywordChanged(String keyword);
		
		public void onClearKeyword();
		
		public void onCancelSearch();
		
		public void onEmptyTextCallback();
	};

	/**
	 * Each constructor calls init, so the layout is inflated whichever one the framework or caller
	 * uses.
	 */
	public CptSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CptSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CptSearchBar(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		// Inflating with this as root attaches the layout's views as children, which must happen
		// before ViewUtils.inject so the @ViewInject fields can find their ids.
		LayoutInflater.from(context).inflate(R.layout.widget_search_bar, this);
		ViewUtils.inject(this);

		// Each view is null-checked, so a view that was not bound simply gets no listener.
		if(clearButton != null) {
			clearButton.setOnClickListener(clickListener);
		}
		if(cancelButton != null) {
			cancelButton.setOnClickListener(clickListener);
		}
		if(searchInput != null) {
			searchInput.addTextChangedListener(textWatcher);
			searchInput.setOnEditorActionListener(editorActionListener);
		}
	}

	private void clearText() {
		if(searchInput != null) {
			// Clearing the Editable goes through the text watcher, so when the field held text a
			// clear click yields onClearKeyword and then onEmptyTextCallback, and hides the icon.
			searchInput.getEditableText().clear();
		}
	}

	/**
	 * 设置文本监听回调
	 * @param listener
	 */
	public void setOnSearchBarListener(OnSearchBarListener listener) {
		this.listener = listener;
	}
	
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clearParam:
				clearText();
				break;
			case R.id.cancelSearch:
				if(listener != null) {
					listener.onCancelSearch();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		private static final boolean DEBUG = false;

		// Remembers the last reported keyword so that an edit which leaves the text unchanged is
		// not reported twice: with "ab" stored, a change that still reads "ab" fires nothing.
		private String lastKeyword = null;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtils.d1("s=" + s + ",start=" + start + ",before=" + before + ",count=" + count);

			if(listener != null) {
				// Empty text always reports onClearKeyword and resets lastKeyword to "", so typing
				// the same keyword again after a clear is reported afresh.
				if (TextUtils.isEmpty(s)) {
					lastKeyword = s.toString();
					listener.onClearKeyword();
				} else if(!TextUtils.equals(s, lastKeyword)) {
					lastKeyword = s.toString();
					listener.onKeywordChanged(lastKeyword);
				}
			}
			
			// Icon visibility follows the text on every change, whether or not a listener is set.
			if (clearButton != null) {
				clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE
						: View.VISIBLE);
			}
		}
		
        private String stripPunctuation(String input) {

            Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\"\\[\\].<>/?~\uffe5\u2026\u2026\uff08\uff09\u2014\u2014\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]");
            Matcher m = p.matcher(input);
            return m.replaceAll("").trim();
        }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {		
			// afterTextChanged runs after onTextChanged, so an edit that empties the field gives
			// onClearKeyword first and onEmptyTextCallback second.
			if(s.length() == 0){
				if(listener != null){
					listener.onEmptyTextCallback();
				}
			}

		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;
			// Only the search IME action is consumed; other actions return false and keep default
			// handling. The raw text is submitted untrimmed, and it may be empty.
			if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
				String query = searchInput.getText().toString();
				listener.onQueryTextSubmit(query);
				result = true;
			}
			return result;
		}
	};

	/**
	 * 在某些情况下，隐藏输入框键盘
	 */
	public void hideKeyboard() {
		if(searchInput != null) {
			// Hiding uses the input's window token and runs only when the input method manager
			// reports itself active.
			InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(manager.isActive()){
				manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}
		}
	}
}
