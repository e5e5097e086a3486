/*
 * Lists news items page by page in a RecyclerView, fetching each page with service.noticiasSemG1
 * using the user's token, the page number, the category id and optional coordinates. The pagina
 * field, the noticias list and the adapter hold the shared state. A swipe refresh or a filter
 * result resets pagina to 0 and clears the list, scrolling to the end adds one to pagina, and each
 * accepted reply appends to the same list. isLoading stops the scroll listener from asking for
 * more pages until a successful reply clears it. A GoogleApiClient connects in onStart and
 * disconnects in onStop; once connected and allowed, it keeps the last known location, which a
 * filter with a distance turns into the coordinates sent to the server.
 */
package com.jalmeto.vcpitv.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmeto.vcpitv.R;
import com.jalmeto.vcpitv.adapters.NoticiaAdapter;
import com.jalmeto.vcpitv.entidades.Categoria;
import com.jalmeto.vcpitv.entidades.Noticia;
import com.jalmeto.vcpitv.entidades.Usuario;
import com.jalmeto.vcpitv.utils.PrivateFragment;
import com.jalmeto.vcpitv.utils.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticiasVideoFragment extends PrivateFragment implements SwipeRefreshLayout.OnRefreshListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener

{
    private RecyclerView recyclerView;
    NoticiaAdapter noticiaVideoAdapter;
    List<Noticia> noticias;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true, so scrolling cannot ask for a page before the first load succeeds. Only a
     * successful reply sets it false, so after an error or a failure it stays true and paging
     * waits for a later successful load such as a refresh.
     */
    private boolean isLoading = true;
    Usuario usuarioLogado;
    /**
     * Request code for FiltrosActivity, matched again in onActivityResult.
     */
    final int SELECIONAR_FILTROS = 500;
    private static final int EXT_PERMISSION = 1;
    Categoria categoria;
    /**
     * Zero-based page index. It is an Integer so each reply can compare the page it asked for with
     * the current one using equals.
     */
    private Integer pagina = 0;
    /**
     * Set by a filter result that carries "distancia" while a location is known, and back to null
     * by one without it. Non-null values are sent to the server and make the adapter show distance.
     */
    Double latitude = null;
    Double longitude = null;
    protected Location mLastLocation;
    protected GoogleApiClient mGoogleApiClient;

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_noticias, container, false);
        setHasOptionsMenu(true);
        usuarioLogado = usuario.recuperarUsuario(sharedPreferences);
        categoria = new Categoria();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // Asks for the next page once the last item is on screen. Example: 10 items
                // loaded, first visible position 6, 4 children gives 6 + 4 = 10 >= 10, so page 1
                // is requested and isLoading blocks repeats until it is answered.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && !isLoading) {
                    isLoading = true;
                    pagina++;
                    filtrarnoticias(pagina, categoria, latitude, longitude);
                }
            }
        });

        noticias = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // post defers the first load until the layout is attached, so the spinner can be shown; it
        // fetches page 0 with an empty Categoria and no coordinates.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                filtrarnoticias(pagina, categoria, latitude, longitude);
            }
        });

        // The client must exist before onStart, which calls connect on this field; onCreateView
        // runs before onStart in the fragment lifecycle.
        buildGoogleApiClient();
        mGoogleApiClient.connect();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_noticias, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filtrar_noticias) {
            Intent intent = new Intent(getActivity(), FiltrosActivity.class);
            startActivityForResult(intent, SELECIONAR_FILTROS);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Page 0 and an empty list make the next reply rebuild the list from the top while the
        // current adapter is kept.
        pagina = 0;
        noticias.clear();
        if (noticiaVideoAdapter != null) {
            noticiaVideoAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(true);
        filtrarnoticias(pagina, categoria, latitude, longitude);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECIONAR_FILTROS:
                    // "programa" may be missing; it is then replaced by an empty Categoria so
                    // categoria.getId() can still be called. Without "distancia", the coordinates
                    // are cleared.
                    Bundle b = data.getExtras();
                    // The cast expects a Categoria, or null when the key is absent.
                    categoria = (Categoria) b.getSerializable("programa");
                    String distancia = b.getString("distancia");
                    // A localização pode ainda não estar disponível
                    if (distancia != null && mLastLocation != null) {
                        latitude = mLastLocation.getLatitude();
                        longitude = mLastLocation.getLongitude();
                    } else if (distancia == null) {
                        latitude = null;
                        longitude = null;
                    }
                    if (categoria == null) {
                        categoria = new Categoria();
                    }
                    pagina = 0;
                    noticias.clear();
                    // The list keeps this adapter until the answer comes, so it is told first.
                    if (noticiaVideoAdapter != null) {
                        noticiaVideoAdapter.notifyDataSetChanged();
                    }
                    // Clearing the adapter makes the next successful reply build a new one, with
                    // isDistancia taken from the coordinates just set.
                    noticiaVideoAdapter = null;
                    swipeRefreshLayout.setRefreshing(true);
                    filtrarnoticias(pagina, categoria, latitude, longitude);
                    break;
            }
        }

    }

    public void filtrarnoticias(Integer pagina, Categoria categoria, Double latitude, Double longitude) {
        // categoria must not be null, because getId() is called on it; onCreateView and
        // onActivityResult both replace a missing one with an empty Categoria. latitude and
        // longitude may be null.
        Call<List<Noticia>> request = service.noticiasSemG1(usuarioLogado.getToken(), pagina, categoria.getId(), latitude, longitude);
        request.enqueue(new Callback<List<Noticia>>() {
            @Override
            public void onResponse(Call<List<Noticia>> call, Response<List<Noticia>> response) {
                // A page asked for before a refresh or a filter set the page back is dropped.
                if (!pagina.equals(NoticiasVideoFragment.this.pagina)) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    for (Noticia n : response.body()) {
                        // Items whose programa equals one fixed name are skipped, so a page can
                        // add fewer items than the server returned, even none. getPrograma() must
                        // not return null here.
                        if (!n.getPrograma().equals("G1 Piauí")) {
                            noticias.add(n);
                        }
                    }

                    // The adapter is created at the first successful load after the fragment
                    // starts or a filter is applied, isDistancia from that load's coordinates;
                    // later pages only notify.
                    if (noticiaVideoAdapter == null) {
                        Boolean isDistancia = false;
                        if (latitude != null && longitude != null) {
                            isDistancia = true;
                        }
                        noticiaVideoAdapter = new NoticiaAdapter(getActivity(), noticias, usuarioLogado, isDistancia);
                        recyclerView.setAdapter(noticiaVideoAdapter);
                    } else {
                        noticiaVideoAdapter.notifyDataSetChanged();
                    }
                    // Cleared only on success, which opens the scroll listener for the next page.
                    isLoading = false;
                } else {
                    try {
                        // A 401 goes to tokenInvalido from PrivateFragment; any other error body
                        // is read and passed to Util.exececaoRequest.
                        if (response.code() == 401) {
                            tokenInvalido(usuarioLogado);
                        } else {
                            Util.exececaoRequest(getActivity(), response.errorBody().string());
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Noticia>> call, Throwable t) {
                // Only stops the spinner; isLoading and pagina are left as they were.
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onConnected(Bundle connectionHint) {
        // Without coarse location permission, the fragment asks for it, and the answer arrives in
        // onRequestPermissionsResult with EXT_PERMISSION; otherwise it reads the last location
        // now.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    EXT_PERMISSION);

        } else {
            // getLastLocation can return null when no fix is known; onActivityResult handles that
            // by checking mLastLocation before using it.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Toast.makeText(getActivity(), "No Location " + result, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects when the connection is suspended, so a later onConnected can refresh the
        // location.
        mGoogleApiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case EXT_PERMISSION:
                // Continues only when the first result is a grant; an empty result array means the
                // request was interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permissão concedida
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                        // The fine or coarse check just before this call satisfies the explicit
                        // permission check that location calls need.
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    }
                }
                break;
        }
    }
}
