/*
 * Displays the chat category list in a RecyclerView, using an adapter owned by the host activity.
 * newInstance stores a list_type in the arguments. onAttach requires the activity to implement
 * ChatAdapterHolder. onViewCreated, which runs after onAttach, asks that holder for the adapter
 * matching list_type and attaches it to the list.
 */
package com.jaldelor.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldelor.R;

public class ChatListFragment extends Fragment {

    private ChatRoomListFragment.ChatAdapterHolder holder;
    protected ChatCategoryAdapter adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    public static ChatListFragment newInstance(int type) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putInt("list_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // A host without the interface fails here with a message that names it, rather than
            // with a bare cast error later.
            this.holder = (ChatRoomListFragment.ChatAdapterHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChatAdapterHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);

        this.recyclerView.setHasFixedSize(true);

        final int type = getArguments().getInt("list_type");
        // The holder must return a ChatCategoryAdapter for this type, or the cast throws. In
        // ChatRooms that type is 4, the value its pager passes.
        this.adapter = (ChatCategoryAdapter) this.holder.getAdapter(type);
        this.adapter.setRecyclerView(this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);
    }
}
