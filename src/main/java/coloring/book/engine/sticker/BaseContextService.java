package coloring.book.engine.sticker;

import android.content.Context;

import com.aviary.android.feather.headless.utils.IDisposable;
import com.aviary.android.feather.library.log.LoggerFactory;

/**
 * A BaseContextService adds a Context to a basic service.
 * A Context can be used by services to interact with the
 * current android environment.
 */
public abstract class BaseContextService implements IDisposable {

  private Context mContext;
  protected LoggerFactory.Logger logger;

  /**
   * @param context - The context to use. May be null
   */
  protected BaseContextService( Context context ) {
    mContext = context;
    // The logger is named after the concrete service.
    logger = LoggerFactory.getLogger(getClass().getSimpleName(), LoggerFactory.LoggerType.ConsoleLoggerType);
  }

  /**
   * Return the context associated with this class.
   * May be null, so the check is necessary before use it
   */
  public Context getBaseContext() {
    return mContext;
  }

  public void internalDispose() {
    logger.info("internalDispose");

    // dispose runs before the context and logger are cleared, so subclasses can still use both
    // while releasing. Call this once: afterwards logger is null and a second call throws
    // NullPointerException.
    dispose();
    mContext = null;
    logger = null;
  }

  @Override public abstract void dispose();
}
