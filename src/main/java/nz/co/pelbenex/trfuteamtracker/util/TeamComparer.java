/*
 * Orders teams so that ID 21 sorts before every other team, and the rest by case-sensitive name
 * comparison.
 */
package nz.co.pelbenex.trfuteamtracker.util;

import java.util.Comparator;

public class TeamComparer implements Comparator<Team>{

	@Override
	public int compare(Team first, Team second) {
		
		if(first.getTeamId() == 21 && second.getTeamId() != 21){			
			return -10; // Team 21 always sorts first
		}else if(second.getTeamId() == 21 && first.getTeamId() != 21){
			return 10;
		}else{
			return first.getTeamName().compareTo(second.getTeamName());
		}
		
	}
	
}
