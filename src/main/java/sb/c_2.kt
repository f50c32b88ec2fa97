package sb

data class c_2(val latitude: Double, val longitude: Double)
