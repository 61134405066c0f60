package com.ixrovex.android.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovex.android.R;

public class ToDoFragment_ViewBinding implements Unbinder {
  private ToDoFragment target;

  public ToDoFragment_ViewBinding(ToDoFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.rv_to_do_list = Utils.findRequiredViewAsType(source, R.id.rv_to_do_list, "field 'rv_to_do_list'", RecyclerView.class);
    target.rlt_to_do_list_add = Utils.findRequiredViewAsType(source, R.id.rlt_to_do_list_add, "field 'rlt_to_do_list_add'", RelativeLayout.class);
    target.edt_to_do_list_add = Utils.findRequiredViewAsType(source, R.id.edt_to_do_list_add, "field 'edt_to_do_list_add'", EditText.class);
    target.txt_to_do_list_add = Utils.findRequiredViewAsType(source, R.id.txt_to_do_list_add, "field 'txt_to_do_list_add'", TextView.class);
    // more is bound as a plain View, so no type check applies.
    target.more = Utils.findRequiredView(source, R.id.more, "field 'more'");
  }

  @Override
  public void unbind() {
    ToDoFragment target = this.target;
    // unbind works once; a second call throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the layout's views.
    target.rv_to_do_list = null;
    target.rlt_to_do_list_add = null;
    target.edt_to_do_list_add = null;
    target.txt_to_do_list_add = null;
    target.more = null;
  }
}
