/*
 * Lets the user pick search filters and hands them back to the calling screen as result extras.
 * Tapping the distance row toggles a flag and its check mark. The program row opens
 * SelecionarCategoriaActivity for a result, and a returned Categoria is shown with its name and
 * image. The two booleans decide which extras the search button puts in the bundle: "distancia" as
 * a marker string and "programa" as the serialized category. The screen always returns RESULT_OK
 * when the button is pressed.
 */
package com.jalmeto.vcpitv.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.utils.PrivateActivity;
import com.facebook.drawee.view.SimpleDraweeView;

public class FiltrosActivity extends PrivateActivity {


    LinearLayout selecionarDistancia, selecionarPrograma;
    ImageView distanciaOk, programaOk;

    Categoria categoriaSelecionada;
    /**
     * Which filters are active; programa only becomes true once a category comes back from the
     * picker.
     */
    boolean distancia = false, programa = false;

    SimpleDraweeView imagemPrograma;
    TextView nomePrograma;
    Button buscarFiltro;

    /**
     * Request code that onActivityResult matches to recognise the category picker's reply.
     */
    final int SELECIONAR_CATEGORIA = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filtros);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        selecionarDistancia    = (LinearLayout) findViewById(R.id.selecionarDistancia);
        selecionarPrograma     = (LinearLayout) findViewById(R.id.selecionarPrograma);

        distanciaOk = (ImageView) findViewById(R.id.distanciaOk);
        programaOk = (ImageView) findViewById(R.id.programaOk);

        imagemPrograma = (SimpleDraweeView) findViewById(R.id.imagemPrograma);
        nomePrograma = (TextView) findViewById(R.id.nomePrograma);

        buscarFiltro = (Button) findViewById(R.id.buscarFiltro);

        selecionarDistancia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap flips the flag and shows or hides the check mark; two taps leave
                // distance off again.
                if(!distancia){
                    distancia = true;
                    distanciaOk.setVisibility(View.VISIBLE);
                }else{
                    distancia = false;
                    distanciaOk.setVisibility(View.GONE);
                }
            }
        });

        selecionarPrograma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FiltrosActivity.this, SelecionarCategoriaActivity.class);

                // The chosen category arrives later in onActivityResult, not here.
                startActivityForResult(intent, SELECIONAR_CATEGORIA);
            }
        });

        buscarFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                Bundle b =  new Bundle();

                // With distance on and no program, the bundle holds only "distancia" =
                // "distanciaOk", and the caller finds no "programa" key.
                if(distancia){
                    b.putString("distancia", "distanciaOk");
                }

                if(programa) {
                    b.putSerializable("programa", categoriaSelecionada);
                }

                // With no filter active the bundle is empty, but RESULT_OK is still returned.
                intent.putExtras(b);

                // set result code and own data
                setResult(RESULT_OK, intent);

                // finish the activity
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replies that are not RESULT_OK are ignored, so a cancelled picker keeps any earlier choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if result code is right
        if (resultCode == RESULT_OK) {
            // check request code
            switch (requestCode) {
                case SELECIONAR_CATEGORIA:
                    // The picker is expected to return the category under the key "categoria".
                    categoriaSelecionada = (Categoria) data.getExtras().getSerializable("categoria");

                    nomePrograma.setText(categoriaSelecionada.getNome());
                    imagemPrograma.setVisibility(View.VISIBLE);
                    imagemPrograma.setImageURI(categoriaSelecionada.getImagem());

                    // Once set, programa stays true: picking again only replaces the category, and
                    // nothing on this screen turns it off.
                    if(!programa) {
                        programa = true;
                        programaOk.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
