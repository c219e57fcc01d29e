/*
 * Tracks the player's lifecycle state as a stack whose top is the current state, and rejects moves
 * the transition tables do not allow. gotoState checks a requested state against the states
 * allowed before it. For LAST_PUSHED_STATE it instead pops the top and checks that the state
 * beneath is an allowed successor of the popped one. After the check, statePushes decides whether
 * the new state is stacked over the current one, as with seeking or buffering during playback.
 * Otherwise the stack is searched for an entry the new state replaces, and the top is overwritten
 * if none is found.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.utils.Assertions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class ExoplayerStateMachine {

	private static final String TAG = ExoplayerStateMachine.class.getSimpleName();

	public enum PlayerState {
		LAST_PUSHED_STATE,
		WILDCARD,
		NONE,
		PLAYING,
		PREPARING,
		PREPARED,
		INITIALIZED,
		IDLE,
		STOPPED,
		PAUSED,
		SEEKING,
		BUFFERING,
		COMPLETE,
		END,
		ERROR,
		RELEASING,
	}

	/**
	 * Starts as [NONE]; entries below the top hold states that LAST_PUSHED_STATE returns to.
	 */
	private Stack<PlayerState> _stateStack;

	public ExoplayerStateMachine() {
		_stateStack = new Stack<ExoplayerStateMachine.PlayerState>();
		_stateStack.push(PlayerState.NONE);

	}


	/**
	 * Returns true when entering the given state should stack it above the current top rather than
	 * overwrite it: BUFFERING over SEEKING, and BUFFERING or SEEKING over PAUSED, PREPARED,
	 * PREPARING or PLAYING. Every other pairing, including any move out of BUFFERING, returns
	 * false.
	 */
	private boolean statePushes(PlayerState playerState) {
		PlayerState currentPlayerState = getPlayerState();
		switch (currentPlayerState) {
		case BUFFERING:
			break;
		case SEEKING:
			switch (playerState) {
			case BUFFERING:
				return true;
			default:
				return false;
			}
		case IDLE:
			break;
		case INITIALIZED:
			break;
		case NONE:
			break;
		case PAUSED:
		case PREPARED:
		case PREPARING:
		case PLAYING:
			switch (playerState) {
			case BUFFERING:
			case SEEKING:
				return true;
			default:
				return false;
			}
		case STOPPED:
			break;	
		default:
			break;
		}
		return false;
	}

	
	/**
	 * Successor table used only when returning to a stacked state: the state below a popped entry
	 * must appear in the popped state's list. NONE, WILDCARD and LAST_PUSHED_STATE have no entry
	 * and throw INVALID_STATE.
	 */
	private List<PlayerState> getAllowedNextStates(PlayerState playerState) {
		List<PlayerState> result;
		switch (playerState) {
		case BUFFERING:
			result = Arrays
			.asList(PlayerState.SEEKING, PlayerState.PREPARING, PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.PAUSED);
			break;
		case SEEKING:
			result = Arrays.asList(
					PlayerState.PLAYING, 
					PlayerState.PAUSED, 
					PlayerState.COMPLETE, 
					PlayerState.PREPARED, 
					PlayerState.SEEKING);
			break;
		case IDLE:
			result = Collections.singletonList(PlayerState.INITIALIZED);
			break;
		case INITIALIZED:
			result = Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED);
			break;
		case PAUSED:
			result = Arrays.asList( 
					PlayerState.PAUSED, 
					PlayerState.STOPPED, 
					PlayerState.PLAYING,
					PlayerState.SEEKING,
					PlayerState.BUFFERING,
					PlayerState.COMPLETE);
			break;
		case ERROR:
			result = Collections.singletonList(PlayerState.END);
			break;
		case PLAYING:
			result = Arrays.asList(
					PlayerState.PLAYING, 
					PlayerState.SEEKING, 
					PlayerState.STOPPED, 
					PlayerState.COMPLETE);
			break;
		case COMPLETE:
			result = Arrays.asList(PlayerState.STOPPED, PlayerState.PLAYING);
			break;
		case PREPARED:
			result = Arrays.asList(
					PlayerState.PLAYING, 
					PlayerState.SEEKING, 
					PlayerState.STOPPED, 
					PlayerState.BUFFERING, 
					PlayerState.PREPARED);
			break;
		case PREPARING:
			result = Arrays.asList( 
					PlayerState.PREPARED, 
					PlayerState.PREPARING);
			break;
		case STOPPED:
			result = Arrays.asList(
					PlayerState.PREPARING, 
					PlayerState.PREPARED, 
					PlayerState.STOPPED);
			break;
		case END:
		case RELEASING:
			result = Collections.singletonList(PlayerState.END);
			break;
		default:
			throw new DRMAgentException("Unknown playerstate: " + playerState, DRMError.INVALID_STATE);
		}
		return result;
	}

	/**
	 * Predecessor table for ordinary transitions: the current top must appear in the list for the
	 * requested state. ERROR and RELEASING map to the single WILDCARD entry, which gotoState
	 * treats as reachable from any state; NONE and the two marker states throw.
	 */
	private List<PlayerState> getAllowedPreviousStates(PlayerState nextPlayerState) {
		List<PlayerState> result;
		switch (nextPlayerState) {
		case BUFFERING:
			result = Arrays.asList(PlayerState.PREPARING, PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.PREPARED, PlayerState.PAUSED);
			break;
		case SEEKING:
			result = Arrays.asList(PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.PAUSED, PlayerState.COMPLETE, PlayerState.BUFFERING, PlayerState.SEEKING);
			break;
		case IDLE:
			result = Collections.singletonList(PlayerState.NONE);
			break;
		case INITIALIZED:
			result = Collections.singletonList(PlayerState.IDLE);
			break;
		case PAUSED:
			result = Arrays.asList(PlayerState.PAUSED, 
					PlayerState.STOPPED, 
					PlayerState.PLAYING,
					PlayerState.SEEKING,
					PlayerState.BUFFERING);
			break;
		case COMPLETE:
			result = Arrays.asList(PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.PAUSED);
			break;
		case PLAYING:
			result = Arrays.asList(PlayerState.PLAYING, 
					PlayerState.PREPARED, 
					PlayerState.SEEKING,
					PlayerState.STOPPED,
					PlayerState.PAUSED,
					PlayerState.BUFFERING
					);
			break;
		case PREPARED:
			result = Arrays.asList(PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.SEEKING);
			break;
		case PREPARING:
			result = Collections.singletonList(PlayerState.INITIALIZED);
			break;
		case STOPPED:
			result = Arrays.asList(
					PlayerState.PREPARING, 
					PlayerState.PREPARED, 
					PlayerState.STOPPED, 
					PlayerState.PLAYING,
					PlayerState.PAUSED,
					PlayerState.BUFFERING,
					PlayerState.SEEKING);
			break;
		case END:
			result = Arrays.asList(PlayerState.RELEASING, PlayerState.END);
			break;
		case ERROR:
		case RELEASING:
			result = Collections.singletonList(PlayerState.WILDCARD);
			break;
		default:
			throw new DRMAgentException("Unknown playerstate: " + nextPlayerState, DRMError.INVALID_STATE);
		}
		return result;
	}

	public synchronized void gotoState(PlayerState newPlayerState) {
		PlayerState actualNewPlayerState = newPlayerState;
		// Captured before any pop, so in the LAST_PUSHED_STATE path the log messages further down
		// name the popped state, not the restored one.
		PlayerState playerState = _stateStack.peek();

		// Example: with [PLAYING, SEEKING, BUFFERING], popping BUFFERING leaves SEEKING on top,
		// which is in BUFFERING's successor list, so the return is accepted.
		if (actualNewPlayerState == PlayerState.LAST_PUSHED_STATE) {
			Assertions.checkArgument(_stateStack.size() >= 2);
			PlayerState lastPushedPlayerState = _stateStack.pop();

			List<PlayerState> allowedNextStates = getAllowedNextStates(lastPushedPlayerState);
			Assertions.checkArgument(!_stateStack.isEmpty());
			actualNewPlayerState = _stateStack.peek();
			boolean validTransition = false;
			for (PlayerState validState : allowedNextStates) {
				if (actualNewPlayerState == validState) {
					validTransition = true;
					break;
				}
			}

			if (!validTransition) {
				// The popped entry is put back so a rejected return leaves the stack as it was
				// before the call.
				_stateStack.push(lastPushedPlayerState);
				DRMUtilities.e(TAG, "Invalid state transition " + actualNewPlayerState + " -> " + lastPushedPlayerState);
				throw new DRMAgentException("Invalid state transition " + actualNewPlayerState + " -> " + lastPushedPlayerState, DRMError.INVALID_STATE);
			}
		} else {
			List<PlayerState> allowedPreviousStates = getAllowedPreviousStates(actualNewPlayerState);

			// states whose only allowed previous state is the wildcard are allowed from any state

			if (allowedPreviousStates.size() == 1 && allowedPreviousStates.contains(PlayerState.WILDCARD)) {
				DRMUtilities.v(TAG, "State %s is allowed for any previous state (currently %s)", actualNewPlayerState, playerState);
			} else {
				// Ordinary path: the current top must be one of the requested state's listed
				// predecessors.
				boolean validTransition = false;

				for (PlayerState validState : allowedPreviousStates) {
					if (playerState == validState) {
						validTransition = true;
						break;
					}
				}

				if (!validTransition) {
					DRMUtilities.e(TAG, "Invalid state transition " + playerState + " -> " + actualNewPlayerState);
					throw new DRMAgentException("Invalid state transition " + playerState + " -> " + actualNewPlayerState, DRMError.INVALID_STATE);
				}
			}
		}


		// In the LAST_PUSHED_STATE path getPlayerState now returns the restored state itself, and
		// statePushes gives false for a state over itself, so the restored entry is just rewritten
		// in place.
		boolean pushesCurrentState = statePushes(actualNewPlayerState);
		if (pushesCurrentState) {
			DRMUtilities.d(TAG, "State %s pushes state %s", actualNewPlayerState, playerState);
			_stateStack.push(actualNewPlayerState);
		} else {
			// search the stack from the top for a state the new state replaces
			int index = _stateStack.size();
			boolean replaces = false;
			// Walks from the top down; --index reaches -1 when no entry matches. Example:
			// [PLAYING, SEEKING] and gotoState(PAUSED): SEEKING does not push PAUSED and is not in
			// PAUSED's replace list, but PLAYING at index 0 is, so the stack becomes [PAUSED,
			// SEEKING] and the top stays SEEKING.
			while (!replaces && --index >= 0) {
				replaces = stateReplaces(actualNewPlayerState, _stateStack.get(index));
			}

			if (replaces) {
				DRMUtilities.d(TAG, "State replacement: %s -> %s", playerState, actualNewPlayerState);
				_stateStack.setElementAt(actualNewPlayerState, index);
			} else {
				DRMUtilities.d(TAG, "State transition: %s -> %s", playerState, actualNewPlayerState);
				// Plain transition: the top entry is overwritten, e.g. [NONE] becomes [IDLE] on
				// gotoState(IDLE).
				_stateStack.setElementAt(actualNewPlayerState, _stateStack.size() - 1);
			}
		}
	}

	private boolean stateReplaces(PlayerState actualNewPlayerState, PlayerState playerState) {
		List<PlayerState> replacesList = getReplacesList(actualNewPlayerState);
		
		return replacesList.contains(playerState);
	}

	
/**
 * Only PLAYING (replacing PREPARED) and PAUSED (replacing PLAYING) can rewrite a buried entry;
 * every other state gets an empty list.
 */
private List<PlayerState> getReplacesList(PlayerState playerState) {
	List<PlayerState> replacesList;	
	switch (playerState) {
		case PLAYING:
			replacesList = Arrays.asList(new PlayerState[] {PlayerState.PREPARED});
			break;
			
		case PAUSED:
			replacesList = Arrays.asList(new PlayerState[] {PlayerState.PLAYING});
			break;
		
		case BUFFERING:
		case INITIALIZED:
		case IDLE:
		case NONE:
		case PREPARING:
		case PREPARED:
		case SEEKING:
		case STOPPED:
	default:
		replacesList = Collections.emptyList();
		break;

		}

	return replacesList;
}

	/**
	 * Reads the top without taking the lock that gotoState holds.
	 */
	public PlayerState getPlayerState() {
		return _stateStack.peek();
	}

}
