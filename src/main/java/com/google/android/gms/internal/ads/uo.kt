package com.google.android.gms.internal.ads

import android.view.View

/** UnaAntenaFragment's view binding, its views in layout order. */
class uo(val v: View, val w: View, val x: View, val y: View, val z: View, val A: View?, val B: View, val C: View, val D: View, val E: View)
