package com.garsazo.bbqpremium;

import com.sellevio.android.SellevioActivity;

/**
 * Empty subclass; all behaviour is inherited from SellevioActivity.
 */
public class SellevioActivityStartup extends SellevioActivity {
}
