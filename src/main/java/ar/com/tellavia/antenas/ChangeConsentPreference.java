/*
 * A preference row whose entire item view, on every bind, gets a ClickListener built with this
 * preference. The one-argument constructor ends up with no attribute set.
 */
package ar.com.tellavia.antenas;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.ClickListener;

import functions.Action;

import runtime.ConstructorMarker;

/** Preferencia que lleva a cambiar el consentimiento. */
public final class ChangeConsentPreference extends Preference {
	public Action onClickAction;

	public ChangeConsentPreference(Context context) {
		this(context, null, 2, null);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Rows can be rebound, so the listener is set again on each bind.
		holder.itemView.setOnClickListener(new ClickListener(this, 2));
	}

	public ChangeConsentPreference(Context context, AttributeSet set, int mask, ConstructorMarker marker) {
		// When bit 2 of the mask is set, the attribute set is replaced with null. The one-argument
		// constructor passes 2.
		this(context, (mask & 2) != 0 ? null : set);
	}

	public ChangeConsentPreference(Context context, AttributeSet set) {
		super(context, set);
	}
}
