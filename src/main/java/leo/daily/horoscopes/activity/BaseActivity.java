/*
 * Common base activity that caches the App instance on create and runs an initialize hook whenever
 * a layout id is set. On resume it warns with a long toast when the network check fails.
 */
package leo.daily.horoscopes.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.http.HttpRequestHelper;

public class BaseActivity extends AppCompatActivity implements Const{
    protected App mApplicationContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mApplicationContext = (App)getApplicationContext();
    }

    /**
     * The layout is already inflated when initialize runs, so subclasses can look up views there;
     * it runs again on every call to this overload.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID){
        super.setContentView(layoutResID);
        initialize();
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void initialize(){
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(!HttpRequestHelper.getInstance().checkNetworkAvailable(this)){
            Toast.makeText(this, "Make sure network status", Toast.LENGTH_LONG).show();
        }
    }
}
