/*
 * Base activity for screens with a footer bar holding a taxi status toggle, a settings icon, a
 * main button and a tab bar image. onCreate calls the overridable setContentView and then
 * inicializarView, so a subclass must set its layout in that hook before views are looked up by
 * ID. The toggle's clicks go either straight to mudarStatusTaxi or through a confirmation dialog,
 * depending on a saved driver setting. Once the tab bar is laid out, onGlobalLayout pads the
 * settings icon and main button from their measured sizes, and the other do* methods are empty
 * hooks for subclasses.
 */
package br.com.belrenex.taxi.drivermachine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

public abstract class FooterControllerActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener
{

    protected StatusMainButtonEnum statusMainButton;
    /**
     * True while the confirmation dialog is open; subclasses check it so a resume does not
     * overwrite the toggle the driver is deciding on.
     */
    protected boolean confirmandoMudancaStatus = false;
    /**
     * Set after the first padding pass so onGlobalLayout, which keeps being called, returns early
     * from then on.
     */
    protected boolean hitted = false;
    protected ToggleButton tbStatusTaxi;
    protected TextView txtMainButton;
    protected ImageView imgConfig;
    protected ImageView imgTabbar;
    protected ImageView imgMainButton;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView();
        this.inicializarView();
    }

    protected void onResume()
    {
        super.onResume();

        if (loggedOut)
            return;
    }

    protected void inicializarView()
    {
        // Each footer view is optional; the listeners are attached only to views the layout
        // contains.
        tbStatusTaxi = (ToggleButton) findViewById(R.id.tgButton);

        if (tbStatusTaxi != null)
        {
            tbStatusTaxi.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            tbStatusTaxi.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The toggle has already flipped when the click listener runs, so this is the
                    // state the driver asked for, true meaning busy.
                    final boolean ocupado = tbStatusTaxi.isChecked();
                    ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(v.getContext());

                    if (!config.isConfirma_mudanca_status_taxi())
                    {
                        mudarStatusTaxi(ocupado);
                    }
                    else
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FooterControllerActivity.this);
                        alertDialogBuilder.setTitle(R.string.confirmarMudancaStatus);
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        if (ocupado)
                        {
                            alertDialogBuilder.setMessage(R.string.confirmaMudancaStatusParaOcupado);
                        }
                        else
                        {
                            alertDialogBuilder.setMessage(R.string.confirmaMudancaStatusParaLivre);
                        }
                        // Not cancelable, so the dialog ends only through one of the two buttons,
                        // and each resets confirmandoMudancaStatus.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog1, int id)
                            {
                                confirmandoMudancaStatus = false;
                                mudarStatusTaxi(ocupado);
                            }
                        });

                        alertDialogBuilder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                confirmandoMudancaStatus = false;
                                // Declining puts the toggle back to the state it had before the
                                // tap.
                                tbStatusTaxi.setChecked(!ocupado);
                            }
                        });
                        confirmandoMudancaStatus = true;
                        alertDialogBuilder.show();
                    }

                }

            });
        }
        txtMainButton = (TextView) findViewById(R.id.txtMainButton);

        imgConfig = (ImageView) findViewById(R.id.imgConfig);
        if (imgConfig != null)
        {
            imgConfig.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            imgConfig.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    doConfigPressed();
                }

            });
        }

        imgMainButton = (ImageView) findViewById(R.id.imgMainBotao);
        if (imgMainButton != null)
        {
            imgMainButton.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
            imgMainButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    doMainButtonPressed();
                }
            });
        }

        imgTabbar = (ImageView) findViewById(R.id.imgTabbar);
        if (imgTabbar != null)
        {
            imgTabbar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    protected void setMainButton(StatusMainButtonEnum statusMainButton)
    {
        this.statusMainButton = statusMainButton;
        // The status is stored even when the layout has no main button; image and text come from
        // the enum.
        if (imgMainButton != null)
        {
            imgMainButton.setImageResource(statusMainButton.getDrawable(this));
            txtMainButton.setText(statusMainButton.getText(this));
        }
    }

    protected void doConfigPressed()
    {
        Intent intent = new Intent(this, ConfiguracaoTaxistaActivity.class);
        // CLEAR_TOP brings an existing settings activity to the front and closes the activities
        // above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    protected void doFavoritosPressed()
    {
        // Override
    }

    protected void doHistoricoPressed()
    {
        // Override
    }

    protected void doMainButtonPressed()
    {
        // Override
    }

    protected void setContentView()
    {
        // Override
    }

    /**
     * Requires the tab bar, settings icon and main button all to exist, since only the tab bar is
     * null-checked when this listener is registered.
     */
    public void onGlobalLayout()
    {
        if (hitted)
            return;

        int alturaTabbar = imgTabbar.getHeight();
        int larguraImagem = imgTabbar.getWidth();
        int alturaImgConfig = imgConfig.getHeight();
        int larguraImgConfig = imgConfig.getWidth();
        int alturaImgMainButton = imgMainButton.getHeight();

        // Worked example: tab bar 1000x184, settings icon 60x60 and main button 140 high give slot
        // 225, settings slot (1000-225)/2=387, its height 82, main button top 88-56=32, left gap
        // (387-120)/3=89 and bottom gap (82-60)/2=11.
        int larguraSlot = (int) (larguraImagem * 0.225F);
        int larguraSlotConfig = (larguraImagem - larguraSlot) / 2;

        int alturaSlotConfig = (int) (alturaTabbar * 0.4456522F);

        int topoMainButton = (int) (alturaTabbar * 0.47826087F - (alturaImgMainButton / 140F) * 56F);

        // A main button tall enough to push the top offset below zero is pinned to the top
        // instead.
        if (topoMainButton < 0)
        {
            topoMainButton = 0;
        }

        int espacoEsquerdaConfig = (larguraSlotConfig - larguraImgConfig * 2) / 3;
        int espacoBaixoConfig = (alturaSlotConfig - alturaImgConfig) / 2;

        imgConfig.setPadding(espacoEsquerdaConfig, 0, 0, espacoBaixoConfig);
        imgMainButton.setPadding(0, topoMainButton, 0, 0);

        hitted = true;
    }

    protected void mudarStatusTaxi(boolean ocupado)
    {
        // Override
    }

    /**
     * Tab bar height minus 60% of the main button height; with 184 and 140 this is 184-84=100, and
     * it is only meaningful after layout.
     */
    public int getBottomPadding()
    {
        return this.imgTabbar.getHeight() - (int) (this.imgMainButton.getHeight() * 0.6F);
    }

    protected void doCalculadoraPressed()
    {
        // Override
    }

}
