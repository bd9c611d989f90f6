/*
 * Polls a remote device for two readings, shows them as text, and tilts and lifts a platform image
 * to match, while recording button presses as flags. Once resumed, one handler loop fetches a
 * reply every 120 ms and passes it to atualizaStatus. That method clamps each reading to ±200,
 * shows it, and stores it in ten-slot buffers whose averages become the esq and dir fields. A
 * second loop passes those fields to moveImage every 250 ms, which sets the image's rotation from
 * their difference and its vertical offset from the larger one. onPause removes both loops, and
 * valorInteiro packs the touch flags, toggle and modo into one int.
 */
package com.lanneno.nivelplat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class TelaStatus extends AppCompatActivity {
    Button bt_sobe, bt_desce, bt_esq, bt_dir;
    ToggleButton toggle_modo;
    ImageView imageView;
    LinearLayout relativeLayout;
    /**
     * sobe, desce and the two inclina flags hold 0 or 1 and are set only by the touch listener.
     * expcont counts consecutive "exp" replies.
     */
    int sobe = 0, desce = 0, inclina_esq = 0, inclina_dir = 0, expcont = 0;
    int indiceMedia = 0;
    /**
     * Averaged readings that the image loop draws from. The local variables of the same names in
     * atualizaStatus shadow these, so they change only when a buffer is averaged or a plus/minus
     * button is pressed.
     */
    float dir,esq;
    /**
     * Ten-sample buffers filled at indiceMedia and averaged whenever all ten slots are used.
     */
    float[] media_dir={0,0,0,0,0,0,0,0,0,0},media_esq={0,0,0,0,0,0,0,0,0,0};
    TextView txtdir,txtesq;
    int modo;
    /**
     * A Handler built in a field initialiser binds to the main looper, so both loops run on the UI
     * thread.
     */
    private Handler handlerImagem = new Handler();
    private Runnable runnableImagem = new Runnable() {
        public void run() {
            moveImage(esq,dir);
            // Each run reposts itself, so the loop lasts until onPause removes it.
            handlerImagem.postDelayed(this, 250);
    }} ;



    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_status_imagem);

        // Keeps the display awake while the readings are being watched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        imageView = findViewById(R.id.imageView);
        relativeLayout = findViewById(R.id.relative);
        txtesq=findViewById(R.id.textesq);
        txtdir=findViewById(R.id.textdir);
        toggle_modo=findViewById(R.id.toggle_modo);
        bt_sobe=findViewById(R.id.bt_sobe_plat);
        bt_desce=findViewById(R.id.bt_desce_plat);
        bt_esq=findViewById(R.id.bt_esq);
        bt_dir=findViewById(R.id.bt_dir);
        bt_sobe.setOnTouchListener(pressionado);
        bt_desce.setOnTouchListener(pressionado);
        bt_esq.setOnTouchListener(pressionado);
        bt_dir.setOnTouchListener(pressionado);
        // modo falls back to 0 when the intent carries no "modo" extra.
        modo=getIntent().getIntExtra("modo",0);

        // Tapping the image snaps it straight back to upright and unshifted, because the animation
        // duration is 0.
        imageView.setOnClickListener(v -> imageView.animate().rotation(0).translationY(0).setDuration(0).setUpdateListener(valueAnimator ->
                System.out.println("igual "+imageView.getRotation()+" "+imageView.getY()))
        );
    }

    /**
     * Packs six flags into bits 5 down to 0, in this order: desce, sobe, inclina_esq, inclina_dir,
     * toggle, modo. Only a value of exactly 1 sets its bit, so a modo of 2 leaves bit 0 clear. For
     * example, sobe=1 with the toggle checked and modo=1 gives 16+2+1=19.
     */
    public int valorInteiro(){
        byte[] bits = {(byte)desce, (byte)sobe, (byte)inclina_esq, (byte)inclina_dir, (byte)(toggle_modo.isChecked() ? 1 : 0), (byte)modo};

        int valor = 0;

        for(int i = 0; i <= 5; i++)
        {
            if(bits[i] == 1)
            {
                valor = bitWrite(valor, 5-i, true);
            }
            else
            {
                valor = bitWrite(valor, 5-i, false);
            }
        }
        return valor;
    }

    /**
     * For example, rotacao -10 and valor -80 give -24+(-10) = -34.
     */
    public float calculaRotacao(float rotacao, float valor){
        System.out.println("valor: "+valor+" rotacao: "+rotacao);
        return (valor*0.3f) + rotacao;
    }


    /**
     * Negative readings, or two zero readings, return the image to upright at offset 0. The
     * available height is (layout height*2/3) using integer division, so a height of 900 gives
     * 600. The offset is 0.15 of that, scaled by reading/100, and is capped so the image stays
     * within that band: reading 100 gives 90 px.
     */
    public void moveImage(float esq,float dir) {

        float rotacao = imageView.getRotation();
        float y =0;

        if(esq<0||dir<0){
            imageView.animate().rotation(0).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                    System.out.println("igual "+imageView.getRotation()+" "+imageView.getY()));
        } else {
            if (esq==0 && dir==0) {
                    y=(( relativeLayout.getHeight()*2/3)*0.15f*( esq/100));
                    imageView.animate().rotation(0).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                            System.out.println("igual "+imageView.getRotation()+" "+imageView.getY()));
            } else if(esq>=0 && dir>=0){
                // rotationBy the negated current angle lands exactly at 0.
                if(esq==dir){ // esq=dir não tem inclinação
                    rotacao=rotacao*-1;
                    y=( ( relativeLayout.getHeight()*2/3) * 0.15f * (esq/100));
                    if (y > ( ( relativeLayout.getHeight()*2/3)-imageView.getHeight())) {
                        y= ((relativeLayout.getHeight()*2/3) - imageView.getHeight());
                    }
                    imageView.animate().rotationBy(rotacao).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                            System.out.println("esq maior "+imageView.getRotation()+" "+imageView.getY()));
                }else {
                    if (esq > dir) { // se esquerda for maior, inclina para a esquerda.
                        // The larger reading, here esq, sets the height.
                        y=((( relativeLayout.getHeight()*2/3)) * 0.15f * (esq / 100));
                        if (y > (( relativeLayout.getHeight()*2/3) - imageView.getHeight())) {
                            y=(( relativeLayout.getHeight()*2/3) - imageView.getHeight());
                        }
                        // Passing the negated current angle means alvo works out to 0.3*(dir-esq),
                        // an absolute angle independent of the current tilt. For example, esq 100
                        // and dir 20 give -24 degrees, while esq 200 and dir 0 give -60, which is
                        // pinned at -30.
                        rotacao = calculaRotacao((rotacao) * -1, ((-1) * esq) + dir);
                        // When the angle reached, alvo (the current angle plus the change), is
                        // past +/-30, it is pinned at 30 or -30. Inside that range the change goes
                        // through rotationBy.
                        float alvo = rotacao + imageView.getRotation();
                        if (alvo > 30 || alvo < -30) {
                            if (alvo > 30) {
                                imageView.animate().rotation(30).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                                        System.out.println(">30 "+imageView.getRotation()+" "+imageView.getY()));
                            } else {
                                imageView.animate().rotation(-30).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                                        System.out.println("<-30 "+imageView.getRotation()+" "+imageView.getY()));
                            }
                        } else {
                            imageView.animate().rotationBy(rotacao).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                                    System.out.println("esq maior "+imageView.getRotation()+" "+imageView.getY()));
                        }
                    } else { // mesma coisa na direita, se for maior inclina para a direita

                        // Mirror of the esq branch: dir 100 and esq 20 give alvo 24 degrees, and
                        // dir sets the height.
                        rotacao = calculaRotacao((rotacao) * -1, dir - esq);
                        y=(( relativeLayout.getHeight()*2/3) * 0.15f * (dir / 100));
                        if (y > (( relativeLayout.getHeight()*2/3) - imageView.getHeight())) {
                            y=(( relativeLayout.getHeight()*2/3) - imageView.getHeight());
                        }
                        float alvo = rotacao + imageView.getRotation();
                        if (alvo > 30 || alvo < -30) {
                            if (alvo > 30) {
                                imageView.animate().rotation(30).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                                        System.out.println(">30 "+imageView.getRotation()+" "+imageView.getY()));
                            } else {
                                imageView.animate().rotation(-30).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                                        System.out.println("<-30 "+imageView.getRotation()+" "+imageView.getY()));
                            }
                        } else {
                            imageView.animate().rotationBy(rotacao).translationY(y).setDuration(250).setUpdateListener(valueAnimator ->
                                    System.out.println("dir maior "+imageView.getRotation()+" "+imageView.getY()));
                        }
                    }
                }
            }
        }
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            // The 120 ms gap starts only after client returns and its reply has been handled.
            String dados=new Connection().client("14,15,C", "192.168.4.1");

            atualizaStatus(dados);
            handler.postDelayed(this, 120);
        }};

    /**
     * A null reply is skipped without touching expcont. Five consecutive "exp" replies end the
     * activity, and any other non-null reply resets the count.
     */
    public void atualizaStatus(String dado) {
        if (dado != null) {
            System.out.println(dado);
            if(dado.equals("exp")){
                expcont=expcont+1;
                if(expcont==5){
                    Toast.makeText(TelaStatus.this,"ERRO DE COMUNICAÇÃO!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }else{
                expcont=0;
                // The reply must read "24,25,dir,esq"; a shorter or non-numeric one is ignored.
                // U+FFFD characters are removed before splitting.
                String[] separa = dado.replaceAll("\uFFFD","").split(",");
                try {
                    // When separa[3] is missing, txtdir has already been updated before the
                    // exception skips the buffering.
                    if (separa[0].equals("24")&&separa[1].equals("25")) {
                        float dir = Float.parseFloat(separa[2]);
                        // Out-of-range values are shown with a "> " or "< " prefix so the display
                        // marks that they were clamped.
                        if(dir>200){
                            dir=200;
                            txtdir.setText("> "+(int)dir);
                        }else if(dir<-200){
                            dir=-200;
                            txtdir.setText("< "+(int)dir);
                        }else{
                            txtdir.setText(""+(int)dir);
                        }
                        float esq = Float.parseFloat(separa[3]);
                        if(esq>200){
                            esq=200;
                            txtesq.setText("> "+(int)esq);
                        }else if(esq<-200){
                            esq=-200;
                            txtesq.setText("< "+(int)esq);
                        }else{
                            txtesq.setText(""+(int)esq);
                        }

                        // The full check runs before the write. The first average is therefore
                        // taken on the 11th valid reply and then on every 10th after it, and the
                        // current sample goes into slot 0 of the refilled buffer. Until then the
                        // fields stay at 0 and the image stays at rest.
                        if (indiceMedia >= 10) {
                            float somadir=0,somaesq=0;
                            for (int k = 0; k < 10; k++) {
                                somadir=somadir+media_dir[k];
                                somaesq=somaesq+media_esq[k];
                            }
                            this.esq=somaesq/10;
                            this.dir=somadir/10;
                            indiceMedia = 0;
                        }
                        media_dir[indiceMedia]=dir;
                        media_esq[indiceMedia]=esq;
                        indiceMedia++;
                    }
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean getBit(int dado, int posisao){
        // The unsigned shift keeps bit 31 from sign-extending. Java masks shift counts to 0-31, so
        // position 32 reads bit 0.
        return ((dado >>> posisao) & 1)!=0;
    }

    public int bitSet(int dado, int bit){
        return dado | (1 << bit);
    }

    public int bitClear(int dado, int bit){
        return dado & ~(1 << bit);
    }

    public int bitWrite(int dado, int bit, boolean valor){
        return valor ? bitSet(dado,bit) : bitClear(dado,bit);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both loops start at once here and are removed in onPause, so pausing and resuming never
        // leaves two copies of a loop running.
        handler.post(runnable);
        handlerImagem.post(runnableImagem);

    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
        handlerImagem.removeCallbacks(runnableImagem);
    }



    @SuppressLint("ClickableViewAccessibility")

    private View.OnTouchListener pressionado = (v, event) -> {
        switch (v.getId()) {
            case R.id.bt_desce_plat:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    desce = 1;
                    sobe = 0;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    desce = 0;
                    return true;
                }
            case R.id.bt_sobe_plat:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    desce = 0;
                    sobe = 1;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sobe = 0;
                    return true;
                }
            case R.id.bt_dir:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inclina_dir = 1;
                    inclina_esq = 0;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    inclina_dir = 0;
                    return true;
                }
            case R.id.bt_esq:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inclina_dir = 0;
                    inclina_esq = 1;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    inclina_esq = 0;
                    return true;
                }
        }
        return false;
    };


    /**
     * These adjust the averaged fields directly and redraw at once. The next average from
     * atualizaStatus overwrites the change.
     */
    public void menosdir(View v){
        dir=dir-1;
        txtdir.setText(String.valueOf(dir));
        moveImage(esq,dir);
    }
    public void maisdir(View v){
        dir=dir+1;
        txtdir.setText(String.valueOf(dir));
        moveImage(esq,dir);
    }

    public void menosesq(View v){
        System.out.println("------");
        esq=esq-1;
        txtesq.setText(String.valueOf(esq));
        moveImage(esq,dir);
    }
    public void maisesq(View v){
        System.out.println("------");
        esq=esq+1;
        txtesq.setText(String.valueOf(esq));
        moveImage(esq,dir);
    }


    /**
     * On end, moves the image to a fixed position of 27,27. On start it only logs the position and
     * rotation.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            System.out.println("x "+imageView.getX()+" y "+imageView.getY()+" r "+imageView.getRotation());
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            imageView.setY(27);
            imageView.setX(27);
            System.out.println("x "+imageView.getX()+" y "+imageView.getY()+" r "+imageView.getRotation());
        }
    };


}
