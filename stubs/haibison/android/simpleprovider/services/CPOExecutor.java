// Stand-in for haibison.android.simpleprovider, which no registry here serves: called members only.
package haibison.android.simpleprovider.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a batch of content provider operations in the background.
 */
public class CPOExecutor extends IntentService {

    private static final String
            EXTRA_AUTHORITY = CPOExecutor.class.getName() + ".AUTHORITY",
            EXTRA_OPERATIONS = CPOExecutor.class.getName() + ".OPERATIONS";

    public CPOExecutor()
    {
        super(CPOExecutor.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        final ArrayList<ContentProviderOperation> operations = intent.getParcelableArrayListExtra(EXTRA_OPERATIONS);
        try {
            getContentResolver().applyBatch(intent.getStringExtra(EXTRA_AUTHORITY), operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(CPOExecutor.class.getName(), e.getMessage(), e);
        }
    }

    public static class IntentBuilder {

        private final Context mContext;
        private final Intent mIntent;
        private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();

        private IntentBuilder(Context context, Intent intent)
        {
            mContext = context;
            mIntent = intent;
        }

        /** @return a builder of a batch that is applied on {@code authority}. */
        public static IntentBuilder newBatchOperations(Context context, int taskId, String authority)
        {
            return new IntentBuilder(context, new Intent(context, CPOExecutor.class).putExtra(EXTRA_AUTHORITY,
                    authority));
        }

        public IntentBuilder addOperations(List<ContentProviderOperation> operations)
        {
            mOperations.addAll(operations);
            return this;
        }

        /** Starts the service with the batch. */
        public void start()
        {
            mContext.startService(mIntent.putParcelableArrayListExtra(EXTRA_OPERATIONS, mOperations));
        }
    }
}
