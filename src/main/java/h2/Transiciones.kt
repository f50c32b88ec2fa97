package h2

typealias f_2 = androidx.transition.ChangeBounds
typealias l_2 = androidx.transition.Fade
