/*
 * Acts on each completed text change according to kind. The two dialog kinds clear the error on
 * their own input layout as soon as the user edits, and any other kind stores the new text as the
 * main screen's search query and refreshes its lists.
 */
package app.catalog;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.DialogBinding;
import de.garratec.zenrerel.MainActivity;

/**
 * A {@link TextWatcher} that reacts to text changes according to its kind.
 */
public final class FieldTextWatcher implements TextWatcher {
  public final Object owner;
  public final int kind;

  // $kind 0 = DialogBinding (PIN field), 1 = DialogBinding (repeat field), other = MainActivity (search)
  public FieldTextWatcher(int kind, Object owner) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // ignore
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // ignore
  }

  @Override
  public void afterTextChanged(Editable editable) {
    switch (kind) {
      case 0:
        TextInputLayout pinLayout = ((DialogBinding) owner).pinLayout;
        pinLayout.setError(null);
        break;
      case 1:
        TextInputLayout confirmLayout = ((DialogBinding) owner).confirmLayout;
        confirmLayout.setError(null);
        break;
      default:
        // A null editable yields a null query, which is stored as the empty string, so searchQuery
        // is never set to null here.
        String query = editable != null ? editable.toString() : null;
        ((MainActivity) owner).searchQuery = query != null ? query : "";
        ((MainActivity) owner).refreshLists();
    }
  }
}
