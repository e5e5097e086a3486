/*
 * The drawer menu drives the screen. Each selected item is passed to selecionarItem, which picks a
 * fragment by item id and replaces the one in content_frame. It then marks the item, sets the
 * title and closes the drawer. The ActionBarDrawerToggle ties the home button to the drawer.
 */
package com.jalmeto.vcpitv.views;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.utils.PrivateActivity;

/**
 * Main screen: a drawer menu whose items swap the fragment in content_frame. Item 0, the timeline,
 * is shown first.
 */
public class NavigationDrawerActivity extends PrivateActivity {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle toggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The two strings describe opening and closing the drawer for accessibility.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.abrir_menu, R.string.fechar_menu);
        drawerLayout.addDrawerListener(toggle);
        // Shows the home button that the toggle uses as the drawer indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Makes the indicator match the drawer's current state once the toggle is attached.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                selecionarItem(item);
                // Returning true marks the tapped item as selected.
                return true;
            }
        });

        // Runs once at creation so the screen never starts empty.
        selecionarItem(navigationView.getMenu().getItem(0));
    }

    public void selecionarItem(MenuItem item) {
        Fragment fragment;
        // The default case covers item 0 and any id not listed, so an unknown item shows the
        // timeline.
        switch (item.getItemId()) {
            case R.id.nav_participe:
                fragment = new ParticipeFragment();
                break;
            case R.id.nav_participacoes:
                fragment = new MinhasParticipacoesFragment();
                break;
            case R.id.nav_perfil:
                fragment = new PerfilFragment();
                break;
            case R.id.nav_senha:
                fragment = new EditarSenhaActivity();
                break;
            default:
                fragment = new NoticiasVideoFragment();
                break;
        }
        // replace removes whatever fragment is in content_frame. The commit runs asynchronously,
        // on the next pass of the main looper.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        item.setChecked(true);
        setTitle(item.getTitle());
        drawerLayout.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button; other items (filtrar_noticias) go on to the fragment.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
