/*
 * Lists the accounts stored in MyPreferences and lets the user delete one or log in as one.
 * onCreateView loads the AccountList, replacing a null list with an empty one, and hands its
 * ArrayList to AdapterAccount along with two click listeners. A removal edits that same list,
 * saves it back and refreshes the adapter and the empty-state view. Selecting an account starts
 * MainActivity with its username and password extras and finishes the host activity.
 */
package com.valbetec.massunfollower.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.massunfollower.MainActivity;
import com.valbetec.massunfollower.Pojo.AccountList;
import com.valbetec.massunfollower.Pojo.MyAccount;
import com.valbetec.massunfollower.R;
import com.valbetec.massunfollower.adapter.AdapterAccount;
import com.valbetec.massunfollower.util.MyPreferences;

import java.util.ArrayList;

/**
 * The saved accounts. A row can be removed from the saved list or selected, which logs in as
 * that account through MainActivity.
 */
public class FragmentAccountList extends Fragment {

    private Context mContext;
    private MyPreferences mPrefs;
    private AccountList accountList;
    private ArrayList<MyAccount> mAccounts;
    private AdapterAccount mAdapter;
    private RecyclerView mListView;
    private TextView tvEmpty;
    View.OnClickListener onRemoveListener, onSelectListener;

    public FragmentAccountList() {
    }

    public static Fragment newInstance(String authToken) {
        Fragment fragment = new FragmentAccountList();
        Bundle args = new Bundle();
        args.putString("AUTH_TOKEN", authToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The preferences are fetched here, so they exist before onCreateView reads the list.
        mContext = context;
        mPrefs = MyPreferences.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_list, container, false);
        tvEmpty = view.findViewById(R.id.no_users_test);
        mListView = view.findViewById(R.id.listUser);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));

        accountList = mPrefs.getAccList();
        if (accountList == null) {
            accountList = new AccountList();
        }
        if (accountList.getMyAccounts() == null) {
            accountList.setMyAccounts(new ArrayList<MyAccount>());
        }
        // mAccounts is the same list object that accountList holds and the adapter receives, so a
        // removal shows in all three without copying.
        mAccounts = accountList.getMyAccounts();

        // Rows carry their position as a tag under the key R.string.app_name.
        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read through its string form, so it must print as an integer, and
                // that integer indexes mAccounts directly.
                int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                removeAccount(position);
            }
        };
        onSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                selectAccount(mAccounts.get(position));
            }
        };

        mAdapter = new AdapterAccount(mContext, mAccounts, onRemoveListener, onSelectListener);
        mListView.setAdapter(mAdapter);
        setData();
        return view;
    }

    /**
     * Shows the list or the no-account text. It runs after every change, so the empty state
     * follows the list size.
     */
    private void setData() {
        if (mAccounts.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setText(getResources().getString(R.string.no_account));
            tvEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    private void removeAccount(int position) {
        // Removes the entry from the shared list, then stores the whole AccountList so the
        // deletion persists. notifyDataSetChanged rebinds every row, so the rows after the removed
        // one get their new positions.
        mAccounts.remove(position);
        accountList.setMyAccounts(mAccounts);
        mPrefs.setAccList(accountList);
        mAdapter.notifyDataSetChanged();
        setData();
    }

    private void selectAccount(MyAccount account) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // With both extras set, MainActivity logs in at once, even after a logout. Finishing the
        // host removes this screen from the back stack.
        intent.putExtra("username", account.getMyUserName());
        intent.putExtra("password", account.getMyPassword());
        startActivity(intent);
        getActivity().finish();
    }
}
