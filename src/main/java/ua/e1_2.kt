package ua

typealias e1_2 = kotlinx.coroutines.Job
