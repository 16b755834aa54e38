/*
 * Drives the keyword search box: pressing the keyboard's Done action either starts a Kakao address
 * search for the typed text or clears old results and asks for input, and emptying the field
 * restores the example hint.
 */
package app.obvavik;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

public class KeywordWatcher implements TextWatcher {

    public SearchHost host;
    public TextInputEditText input;

    public KeywordWatcher(SearchHost _host, TextInputEditText _input) {
        host = _host;
        input = _input;
        // Registered in the constructor, so creating the watcher is enough to get Done handling on
        // the input.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Reads the text through the fragment's keywordInput rather than the input
                    // field, so the host must be a NearbyFragment with that view set.
                    NearbyFragment fragment = (NearbyFragment) host;
                    Editable keyword = fragment.keywordInput.getText();

                    String text = null;
                    if (keyword != null) text = keyword.toString();

                    if (text != null && text.length() > 0) {
                        // The first search creates the shared instance, whose constructor also
                        // sets the static listener; later searches only retarget the listener at
                        // the current fragment.
                        if (KakaoAddressSearch.instance == null) {
                            KakaoAddressSearch.instance = new KakaoAddressSearch(fragment);
                        } else {
                            KakaoAddressSearch.listener = fragment;
                        }
                        // Both resets are needed because paging state is static: buildUrl
                        // pre-increments page and the parser receives done.
                        KakaoAddressSearch.page = 0;
                        KakaoAddressSearch.done = true;
                        KakaoAddressSearch.instance.search(text);

                        fragment.searchKeywordView.setText(text + " 검색결과");

                    } else {
                        // An empty keyword clears the stored results and redraws the adapter, so
                        // stale places are not left on screen.
                        SearchResultStore.getInstance().clear();
                        fragment.searchAdapter.notifyDataSetChanged();
                        Toast.makeText(fragment.getContext(), "지역명을 입력하세요", Toast.LENGTH_LONG).show();
                        fragment.searchKeywordView.setText("");
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of Done still runs after the search starts.
                return false;
            }
        });
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String keyword = editable.toString();
        // The hint is set only when the field becomes empty, for example after the delete button
        // clears it.
        if (keyword.length() == 0) {
            input.setHint("지역명을 입력하세요. 예)합정동");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
