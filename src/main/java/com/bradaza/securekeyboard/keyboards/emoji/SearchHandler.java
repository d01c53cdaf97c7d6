/*
 * Switches an emoji panel between its toolbar and a search bar, and turns keyboard key presses
 * into search text while the bar is open. Opening the bar installs an OnKeyListener on the
 * ServiceProxy that edits the CustomEditText. Every text change goes through setText, which
 * updates the clear icon and reruns the search against EmojiDataProvider, replacing the adapter's
 * items. Closing the bar removes that listener, shows the back button and notifies the
 * SearchListener. bind must run before the bar is first shown, because showing it clears the text
 * through views that bind looks up.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.language.OnKeyListener;

import java.util.List;

public class SearchHandler {

    private final View mToolbar;
    private final View mSearchHolder;
    private boolean mVisible;
    private View mCloseIcon;
    private SearchListener mSearchListener;
    private ServiceProxy mServiceProxy;
    private final EmojiPlugin.MyAdapter mAdapter;
    private CustomEditText mSearchInput;


    public void setServiceProxy(ServiceProxy pServiceProxy) {
        mServiceProxy = pServiceProxy;
    }

    /**
     * Reapplies the back-button state and, if the bar is open, reruns the current query so the
     * adapter reflects fresh data.
     */
    public void update(){
        mServiceProxy.setToolbarBackVisible(!mVisible);
        if(mVisible){
            search(mSearchInput.getText().toString());
        }
    }

    public static interface SearchListener{
        public void onCloseSearch();
    }

    public void setSearchListener(SearchListener pSearchListener) {
        mSearchListener = pSearchListener;
    }

    public SearchHandler(View pToolbar, View pSearchHolder, ServiceProxy pServiceProxy, EmojiPlugin.MyAdapter pAdapter) {
        mToolbar = pToolbar;
        mSearchHolder = pSearchHolder;
        mServiceProxy = pServiceProxy;
        mAdapter = pAdapter;
        // The handler starts hidden. With pShow false, toggleSearch touches no view that bind
        // sets, so it can run first, and the listener is still null here, so no close callback
        // fires.
        toggleSearch(false);
        bind();
    }

    private void bind() {
        mToolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch(true);
            }
        });

        ImageView lImageView = (ImageView)mSearchHolder.findViewById(R.id.close_search);
        lImageView.setColorFilter(Color.BLACK);
        lImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch(false);
            }
        });

        mCloseIcon = mSearchHolder.findViewById(R.id.dropbox_search_cancel);
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        mSearchInput = (CustomEditText) mSearchHolder.findViewById(R.id.dropbox_search_input);
        mSearchInput.requestFocus();
    }

    private void clearSearch() {
        setText("");
    }

    private void setText(String pText) {
        // The clear icon is shown only while there is text to clear.
        mCloseIcon.setVisibility(TextUtils.isEmpty(pText) ? View.GONE : View.VISIBLE);
        mSearchInput.setText(pText);
        search(pText);
    }

    void toggleSearch(boolean pShow) {
        mToolbar.setVisibility(pShow ? View.GONE : View.VISIBLE);
        mSearchHolder.setVisibility(pShow ? View.VISIBLE : View.GONE);
        mVisible = pShow;

        if(pShow){
            mServiceProxy.setToolbarBackVisible(false);
            clearSearch();
            // This listener stays installed until the bar is closed, and it sees every key the
            // ServiceProxy reports.
            mServiceProxy.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(int primaryCode, int[] keyCodes) {

                    // Returning false leaves these five codes unconsumed by the search.
                    if(primaryCode != Keyboard.KEYCODE_ALT && //disabled other keys for search text
                          primaryCode != Keyboard.KEYCODE_CANCEL &&
                          primaryCode != Keyboard.KEYCODE_MODE_CHANGE &&
                          primaryCode != Keyboard.KEYCODE_SHIFT &&
                          primaryCode != Keyboard.KEYCODE_DONE)
                    {
                        String resultText = mSearchInput.getText().toString();
                        // Delete drops the last character and leaves empty text empty.
                        if (primaryCode == Keyboard.KEYCODE_DELETE) {
                            if (resultText.length() > 0) {
                                resultText = resultText.substring(0, resultText.length() - 1);
                            }
                        } else if (Character.isLetterOrDigit(primaryCode) ||
                                    Character.isWhitespace(primaryCode)) {
                            int code = primaryCode;
                            if (isShifted())
                                code = Character.toUpperCase(code);

                            // For example, with "ca" typed and shift on, pressing t turns the text
                            // into "caT".
                            resultText = mSearchInput.getText() + Character.toString((char) code);
                        }
                        // Any other code leaves the text unchanged but is still consumed, and the
                        // search reruns.
                        setText(resultText);
                        return true;
                    }

                    return false;
                }
            });
        }else{
            mServiceProxy.setToolbarBackVisible(true);
            if(mSearchListener != null) mSearchListener.onCloseSearch();
            mServiceProxy.setOnKeyListener(null);
        }
    }


    private void search(String pResultText){
        // The query goes to the shared EmojiDataProvider, and its result replaces the adapter's
        // whole list.
        List<EmojiXmlLoader.Emoji> lEmojis = EmojiDataProvider.get(mSearchHolder.getContext()).search(pResultText, false);
        mAdapter.swapItems(lEmojis);
        mAdapter.notifyDataSetChanged();
    }

    private boolean isShifted() {
        return mServiceProxy.isShifted();
    }
}
