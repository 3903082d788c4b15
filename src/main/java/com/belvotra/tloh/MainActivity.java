package com.belvotra.tloh;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

/**
 * Unity activity that requests the phone-state and storage permissions and reads device
 * identifiers; results go back to Unity through UnitySendMessage to the object named in
 * callbackObj.
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * Only callbacks carrying this code are handled in onRequestPermissionsResult; any other
     * request code is ignored.
     */
    public final  int     MYREQUESTCODE     = 1 ;   // 권한 콜백 RequestCode
    /**
     * The order here is the order of entries in permissions and grantResults in the result
     * callback.
     */
    private String[]      permisionAry       = { android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }; // 필요한 퍼미션 스트링 배열

    /**
     * These two are read only in Init_SharedPreferences, so values that RequestPermission commits
     * take effect from the next onCreate.
     */
    private boolean       saveNoShow_PHONE   = false ;   // READ_PHONE_STATE 다시 보지 않기 was checked?
    private boolean       saveNoShow_STORAGE = false ;   // WRITE_EXTERNAL_STORAGE 다시 보지 않기 was checked?
    /**
     * Cleared at the start of every RequestPermission call, so they describe only the latest
     * request.
     */
    private boolean       isDENIED_PHONE     = false ;   // READ_PHONE_STATE 팝업에서 거부를 눌렀나? : 이번에는 눌렀다
    private boolean       isDENIED_STORAGE   = false ;   // WRITE_EXTERNAL_STORAGE 팝업에서 거부를 눌렀나? : 이번에는 눌렀다
    private SharedPreferences savePermission ;                    // 퍼미션 수락여부 저장 정책 : 다시묻지않기를 수락했는지 여부만 저장 , 거부와 그냥닫기는 같은 결과생성
    /**
     * The Unity object needs the methods OnResultTrue, OnResultNoShow and OnResultFail, which the
     * result callback calls by name.
     */
    private String callbackObj = "UI_Init" ;              // 유니티에서 콜백받는 오브젝트명

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before RequestPermission, because savePermission is assigned only here.
        Init_SharedPreferences() ;      // READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE SharedPreferences 불러오기
    }

    //==============================================
    // Unity - Android 연동 테스트용
    //==============================================
    public static String Helloworld(String _name )
    {
        // No separator is added, so Helloworld("Bob") returns "HelloBob".
        return "Hello" + _name ;
    }

    // Unity calls from its own thread, which has no Looper: toasts and dialogs go to the UI thread.
    public void ShowToast(final String _name)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, _name, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void ShowDialog( final String _name ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Needs R.layout.custom to contain dialogButtonOK, or the listener setup below fails on a
                // null button.
                final Dialog dialog = new Dialog(MainActivity.this);
                // Back or outside touch also closes the dialog, without the toast.
                dialog.setCancelable( true ) ;
                dialog.setTitle(_name) ;
                dialog.setContentView(R.layout.custom);

                ImageButton dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                // if button is clicked, close the custom dialog
                dialogButton.bringToFront();
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowToast("이미지 버튼 클릭") ;
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
    }

    //==============================================
    // 안드로이드 설정화면으로 열기 : 테스트 요망
    //==============================================
    // 권한 설정창 열기 :
    public void AndroidOpen_Setting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 0 differs from MYREQUESTCODE, so this is never mistaken for a permission
        // result.
        startActivityForResult(intent, 0);
    }

    //==============================================
    // 권한 확인 및 요청 기능
    //==============================================
    // 권한이 모두 있는지 확인
    public boolean CheckPermission()
    {
        boolean isGRANTED = false ;
        // True only when both permissions are granted; one missing gives false.
        if( ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                &&  ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            isGRANTED = true ;  // 모두 승인
        }
        return isGRANTED ;
    }

    //==============================================
    // SharedPreferences 체크박스 체크 저장
    //==============================================
    // 다시 묻지 않기를 눌렀는지 체크 SharedPreferences
    // 다중권한 처리
    private void Init_SharedPreferences() {

        // (참고)Context.MODE_PRIVATE 일경우 현재 Application 내에서만 그 정보를 보유하고 있게 된다. 즉 이 Preference를 생성한 Application 내에서만 그 정보를 가져오고 수정하는 것이 가능하다.
        // (참고)Context.MODE_WORLD_READABLE 일경우 다른 Application에서도 그 정보를 읽을 수 있다
        // (참고)Context.MODE_WORLD_WRITABLE 일경우 다른 Application에서도 그 정보를 변경할 수 있다.
        savePermission = getSharedPreferences("savePermission", Context.MODE_PRIVATE);

        // PHONE 다시 보지 않기 상태
        saveNoShow_PHONE = savePermission.getBoolean( "READ_PHONE_STATE" ,false );

        // STORAGE 다시 보지 않기 상태
        saveNoShow_STORAGE = savePermission.getBoolean( "WRITE_EXTERNAL_STORAGE" ,false );

    }

    //==============================================
    // 권한 팝업 요청
    //==============================================
    public void RequestPermission()
    {

        // Reset so that a previous request's denials do not carry over.
        isDENIED_PHONE = false ;
        isDENIED_STORAGE = false ;

        // When both are already granted nothing is requested and no message is sent to Unity.
        if ( ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                ||  ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
        {
            // shouldShowRequestPermissionRationale : 사용자가 '거부'를 눌렀을 때 true, 다시 시작 포함 최 최초 실행시 ( 거부/그냥닫기 구별안됨.) 눌렀을 때 false
            // true  이면 팝업에서 '거부'를 누른 것
            // false 이면 '다시는 묻지 않기' 선택 또는 최초 실행

            // 팝업 '거부' 했을 경우  나중에 다시 승인을 유도해야 하는경우 해당 내용을 보여줘야 함.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE))
            {
                // Checked before the popup is shown, so this reflects how the user answered the
                // last popup.
                isDENIED_PHONE = true ;
            }
            else
            {
                // (첫) 선택 또는 '다시는 묻지 않기' 체크박스 선택했을 경우
                SharedPreferences.Editor editor = savePermission.edit();
                // A false rationale is stored as true, both on the first request and for 'don't
                // ask again', because the API cannot tell them apart.
                editor.putBoolean("READ_PHONE_STATE" , true);
                // commit writes synchronously, so the value is stored before the popup opens.
                editor.commit();
            }

            // 팝업 '거부' 했을 경우  나중에 다시 승인을 유도해야 하는경우 해당 내용을 보여줘야 함.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                isDENIED_STORAGE = true ;
            }
            else
            {
                // (첫) 선택 또는 '다시는 묻지 않기' 체크박스 선택했을 경우
                SharedPreferences.Editor editor = savePermission.edit();
                editor.putBoolean( "WRITE_EXTERNAL_STORAGE" ,true );
                editor.commit();
            }

            // 권한 요청 팝업 보여주기 :
            // 권한요청 팝업에서 수락 또는 거부시 onRequestPermissionsResult 실행됨.
            ActivityCompat.requestPermissions(this,permisionAry,MYREQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int RequestCode, String permissions[], int[] grantResults) {        // 결과 받는 콜백 함수

        // An empty grantResults is ignored, and Unity gets no message in that case.
        if( RequestCode  == MYREQUESTCODE && grantResults.length > 0 )
        {
            // 모두 수락하기
            boolean isGRANTED = true ;
            for ( int i = 0 ; i < permissions.length ; i++ )
            {
                // One denial is enough to make the whole request fail.
                if( grantResults[i] != PackageManager.PERMISSION_GRANTED )
                {
                    isGRANTED = false ;
                    break ;
                }
            }

            // 권한 설정에 따르기
            if( isGRANTED )
            {
                UnityPlayer.UnitySendMessage(callbackObj, "OnResultTrue", "OnResult True :  그냥 동의");
            }
            else
            {
                // 다시 보지 않기에 체크상태..
                if( saveNoShow_PHONE && saveNoShow_STORAGE )
                {

                    // 이번에는 둘 다 '거부'를 누르지 않았나? ( 다시 보지 않기 상태에서 비동의 )
                    if( !isDENIED_PHONE && !isDENIED_STORAGE )
                    {
                        // Debug suffix, e.g. "false/false//true/true": denied flags, then stored
                        // no-show flags.
                        UnityPlayer.UnitySendMessage(callbackObj, "OnResultNoShow", "OnResult NoShow : 모두거부 다시보지않기 비동의"
                                + isDENIED_PHONE +"/" + isDENIED_STORAGE + "//" + saveNoShow_PHONE + "/" + saveNoShow_STORAGE);
                    }
                    // 이번에는 '거부'를 눌렀나? ( 그냥 창닫기는 거부처럼 처리)
                    else if( isDENIED_PHONE && isDENIED_STORAGE )
                    {
                        UnityPlayer.UnitySendMessage(callbackObj, "OnResultFail", "OnResult Fail : 비동의"
                                + isDENIED_PHONE +"/" + isDENIED_STORAGE + "//" + saveNoShow_PHONE + "/" + saveNoShow_STORAGE);
                    }
                    else
                    {
                        // 하나만 '거부'를 눌렀나? , 거부로 처리함.
                        UnityPlayer.UnitySendMessage(callbackObj, "OnResultFail", "OnResult Fail : 그냥(다시 섞여있어도) 비동의"
                                                                     + isDENIED_PHONE +"/" + isDENIED_STORAGE + "//" + saveNoShow_PHONE + "/" + saveNoShow_STORAGE );
                    }

                }
                else
                {
                    // Reached when either no-show flag was false at onCreate.
                    UnityPlayer.UnitySendMessage(callbackObj, "OnResultFail", "OnResult Fail : 최초 비동의"
                            + isDENIED_PHONE +"/" + isDENIED_STORAGE + "//" + saveNoShow_PHONE + "/" + saveNoShow_STORAGE );
                }
            }
        }

    }

    //==============================================
    // Device ID 읽기 : ANDROID_ID
    //==============================================
    public String GetDeviceId() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) ;
    }

    //==============================================
    // PlayStore Advertising ID 읽기
    //==============================================
    public String getGoogleAdId(){
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Any failure caught below leaves adInfo null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        String advertId = null;
        try{
            // With adInfo null this throws, so the method returns null.
            advertId = adInfo.getId();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return advertId;
    }

}
