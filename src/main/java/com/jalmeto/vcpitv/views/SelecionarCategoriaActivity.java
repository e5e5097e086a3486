/*
 * Reads the programs from the cache Categoria keeps, and shows only their names. The tapped
 * position picks the matching Categoria, which is returned to the caller.
 */
package com.jalmeto.vcpitv.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.utils.PrivateActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the programs cached at start; a tap returns the chosen Categoria in the extra "categoria".
 */
public class SelecionarCategoriaActivity extends PrivateActivity {

    ListView listaCategorias;
    List<Categoria> categorias;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar_categoria);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If nothing has been cached, this is an empty list and the screen shows no rows.
        categorias = Categoria.getSharedPreferencesLogList(this);
        List<String> nomes = new ArrayList<>();
        // nomes is built in the same order as categorias, so a row's position indexes both lists.
        for (Categoria c : categorias) {
            nomes.add(c.getNome());
        }

        listaCategorias = (ListView) findViewById(R.id.listaCategorias);
        listaCategorias.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
        listaCategorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Categoria is Serializable, so the whole object goes back to the caller.
                intent.putExtra("categoria", categorias.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
