/*
 * Checks that each item of the main screen's drawer menu swaps the content fragment, the title and
 * the checked item, starting from the Timeline shown after login and ending back on it.
 */
package com.jalmeto.vcpitv;

import android.view.Menu;
import android.view.MenuItem;

import com.jalmeto.vcpitv.views.*;

import org.junit.Test;

import static org.junit.Assert.*;

public class NavegacaoTest extends Base {

    // The main screen opens on "Timeline" (item 0); each drawer item shows its screen and title.
    @Test
    public void menuTrocaAsTelas() {
        NavigationDrawerActivity nav = entrar();
        Menu menu = ((android.support.design.widget.NavigationView) nav.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Timeline", nav.getTitle().toString());
        assertTrue(menu.getItem(0).isChecked());
        // Screens in menu order, so index i % 5 pairs each menu item with its screen.
        Class<?>[] telas = {NoticiasVideoFragment.class, ParticipeFragment.class, MinhasParticipacoesFragment.class,
                PerfilFragment.class, EditarSenhaActivity.class};
        // Six passes over five items: pass 0 checks the start state without a click, passes 1 to 4
        // select items 1 to 4, and pass 5 selects item 0 again to show the way back.
        for (int i = 0; i <= 5; i++) {
            MenuItem item = menu.getItem(i % 5);
            if (i > 0) {
                menu.performIdentifierAction(item.getItemId(), 0);
                // esperar lets the fragment transaction commit before the frame is inspected.
                esperar();
            }
            assertTrue(telas[i % 5].isInstance(nav.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
            assertEquals(item.getTitle(), nav.getTitle());
            assertTrue(item.isChecked());
        }
    }
}
