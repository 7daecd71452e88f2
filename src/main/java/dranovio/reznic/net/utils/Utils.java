package dranovio.reznic.net.utils;

import framework.reznic.net.utils.AbstractUtilsAPI;

/**
 * Singleton that maps protocol action codes to readable names for the framework.
 */
public class Utils extends AbstractUtilsAPI
{
  private static Utils instance;

  private Utils()
  {
  }

  /**
   * Not synchronized, unlike StringsFromResource.getInstance; concurrent first calls can each
   * build an instance, which is harmless only because Utils holds no state.
   */
  public static Utils getInstance()
  {
    if (instance == null)
      instance = new Utils();
    return instance;
  }

  @Override
  public String getGameActionType(byte actionType)
  {
    // Only the codes listed here get a name; any other byte falls through to its decimal text, for
    // example 12 becomes "12".
    switch (actionType)
    {
    case 57:
      return "REGISTER";
    case 58:
      return "LOGIN";
    case 30:
      return "START_NEW_PART";
    case 31:
      return "OPPONENT_MOVED";
    case 7:
      return "ROOM_PLAYER_JOIN_ROOM_REQUEST";
    case 32:
      return "GET_DOMINO";
    case 53:
      return "GET_FRIENDS";
    case 55:
      return "ADD_FRIEND";
    case 59:
      return "JOIN_FRIEND";
    default:
      return String.valueOf(actionType);
    }
  }
}
