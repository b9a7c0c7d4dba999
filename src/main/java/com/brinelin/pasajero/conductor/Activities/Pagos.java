package com.brinelin.pasajero.conductor.Activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Another screen of the app, opened by the screens here. Its code is not in this repository.
 */
public class Pagos extends AppCompatActivity {
}
