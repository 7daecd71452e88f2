/*
 * Provides one lazily created Utils object extending the framework's AbstractUtilsAPI and turns
 * game action byte codes into readable labels.
 */
package dranovio.reznic.net.utils;

import framework.reznic.net.utils.AbstractUtilsAPI;
import framework.reznic.net.utils.ConstantsAPI;

public class Utils extends AbstractUtilsAPI
{
  private static Utils instance;

  private Utils()
  {
  }

  /**
   * Created on first call without locking; the private constructor makes this the only way to
   * obtain one.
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
    // Case labels mix Constants and ConstantsAPI values, which must all differ for the switch to
    // compile; any other code returns its decimal text.
    switch (actionType)
    {
    case Constants.ACTION_REGISTER:
      return "REGISTER";
    case Constants.ACTION_LOGIN:
      return "LOGIN";
    case Constants.ACTION_GAME_START_NEW_PART:
      return "START_NEW_PART";
    case Constants.ACTION_GAME_OPPONENT_MOVED:
      return "OPPONENT_MOVED";
    case ConstantsAPI.ACTION_ROOM_PLAYER_JOIN_ROOM_REQUEST:
      return "ROOM_PLAYER_JOIN_ROOM_REQUEST";
    case Constants.ACTION_GAME_GET_DOMINO:
      return "GET_DOMINO";
    case Constants.PROFILE_GET_FRIENDS:
      return "GET_FRIENDS";
    case Constants.PROFILE_ADD_FRIEND:
      return "ADD_FRIEND";
    case Constants.ACTION_ROOM_JOIN_FRIEND:
      return "JOIN_FRIEND";
    default:
      return String.valueOf(actionType);
    }
  }
}
