package com.dortetix.vaidikavignanam;

import io.flutter.embedding.android.f_2;

/**
 * Declares no members of its own; all behaviour comes from the superclass.
 */
public final class MainActivity extends f_2 {}
