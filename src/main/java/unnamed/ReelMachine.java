package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
* Implementation of a particular slot machine. See the various SlotMachine
* class members for interpretation of method return values.
*/
public final class ReelMachine extends SlotMachine {
	//  Reel strip data:
	//        Symbol Reel1               Reel2               Reel3
	//          |     |                   |                   |             
	//          V     V                   V                   V
	private final int[][] reelStrips = {{2,4,2,3},          {0,2,2,3},          {3,2,2,1},
                                        {0,3,3,4},          {5,6,1,6},          {0,1,1,3},
                                        {1,3,4,5},          {0,5,3,4},          {6,6,7,1},
                                        {0,3,5,1},          {2,2,2,4},          {0,2,2,3},
                                        {3,2,2,2},          {0,4,4,4},          {4,1,3,1},
                                        {0,1,4,1},          {3,3,3,3},          {0,2,2,2},
                                        {2,2,2,4},          {0,5,3,2},          {1,3,4,4},
                                        {0,2,3,3}};

	/**
	 * Bit i stands for symbol i, so one pay-table mask can accept several symbols on a reel. Each
	 * reelStrips row is {symbol, stops on reel 1, reel 2, reel 3}, and each count column must sum
	 * to 64 to fill reelPositions.
	 */
	private int[] symbolBits = {1, 1<<1, 1<<2, 1<<3, 1<<4, 1<<5, 1<<6};
	/**
	 * Each row holds three reel masks, then the payout for 1, 2 and 3 coins. Rows are tried in
	 * order and the first match wins, so a row above another that matches the same spin hides it.
	 * Example: row 4 accepts 4, 5 or 6 on every reel, but 4-4-4 stops at row 1 and pays 1200 for
	 * one coin.
	 */
	private final int[][] payTable =  {{symbolBits[4],      symbolBits[5],      symbolBits[6],      2400, 4800,  8000},
									   {symbolBits[4],      symbolBits[4],      symbolBits[4],      1200, 2400,  4000},
									   {symbolBits[5],      symbolBits[5],      symbolBits[5],       200,  400,   600},
									   {symbolBits[6],      symbolBits[6],      symbolBits[6],       150,  300,   450},
					                   {symbolBits[4]|symbolBits[6]|symbolBits[5],      
									    symbolBits[4]|symbolBits[6]|symbolBits[5],      
									    symbolBits[4]|symbolBits[6]|symbolBits[5],        80,  160,   240},
									   {symbolBits[1],      symbolBits[2],      symbolBits[3],       50,  100,   150},
									   {symbolBits[3],      symbolBits[3],      symbolBits[3],       40,   80,   120},
									   {symbolBits[2],      symbolBits[2],      symbolBits[2],       25,   50,    75},
									   {symbolBits[4]|symbolBits[1],   
									    symbolBits[5]|symbolBits[2],
									    symbolBits[6]|symbolBits[3],        20,   40,    60},
									   {symbolBits[1],      symbolBits[1],      symbolBits[1],       10,   20,    30},
									   {symbolBits[1]|symbolBits[2]|symbolBits[3],
									    symbolBits[1]|symbolBits[2]|symbolBits[3],
									    symbolBits[1]|symbolBits[2]|symbolBits[3],         5,   10,    15},
									   {symbolBits[1]|symbolBits[4],
									    symbolBits[1]|symbolBits[4],        
									    symbolBits[1]|symbolBits[4],         2,    4,     6},
									   {symbolBits[2]|symbolBits[5],
									    symbolBits[2]|symbolBits[5],        
									    symbolBits[2]|symbolBits[5],         2,    4,     6},
									   {symbolBits[3]|symbolBits[6],        
									    symbolBits[3]|symbolBits[6],        
									    symbolBits[3]|symbolBits[6],         2,    4,     6},
									   {symbolBits[0],      symbolBits[0],      symbolBits[0],       1,    2,     3}};
    
    /** strip row for each of the 64 stops on each reel */
    private int[][] reelPositions;
    
    /** current stop of each reel */
	private int[] reelStops;
    
    /** symbol currently shown on each reel */
    private int[] reelSymbols;
    private int[] prevSymbols = null;
    private int[] savedStops = null;	

    /** initial start position for the reels */
    private static final int[] initialStops = {45, 9, 29};
    
	private boolean atCasino = true;
 	
	/** number of nudges remaining in the current round */
	private int nudgesLeft = 0;

	/** number of holds remaining in the current round */
	private int holdsLeft = 0;
	
	/** flags detailing which reels are held in the current round */
    private boolean[] heldReels = new boolean[3];
    
    public int highScore = 0;
	public int casinoHighScore = 0;	    
	   
	public ReelMachine() {
	    int i, bitpos, slot;

		// Allocate arrays...
 		reelSymbols = new int[3];
 		reelStops = new int [3];
 		savedStops = new int[3];
 		prevSymbols = new int[3];
 	   
 	    bitpos = 0;
 	    // Expands the counts into 64 stops per reel, in strip order. Example: on reel 1, row 0 has
 	    // 4 stops and row 1 has 2, so stops 0-3 map to row 0 and 4-5 to row 1. A column summing
 	    // above 64 would overrun the array.
 	    reelPositions = new int[64][3];
 	    for(slot = 0; slot < 3; slot++) {
 	    	bitpos = 0;
	        for (i=0; i< reelStrips.length; i++) {
	        	for (int j=0; j<reelStrips[i][slot+1]; j++) {
		            reelPositions[bitpos++][slot] = i;
	        	}
	        }
 	    }
 	    	   
		resetRound();
	}
	
	public final void resetRound() {
		holdsLeft = nudgesLeft = 0;
		for (int i = 0; i < 3; i++) {
			reelStops[i] = savedStops[i] = initialStops[i];
	        // The symbol is found as stop, then strip row, then the row's symbol.
	        reelSymbols[i] = prevSymbols[i] = reelStrips[reelPositions[reelStops[i]][i]][0];
	        heldReels[i] = false;
		}
	}
	
	public final void printStats() {
		// Enumerate through possible reel stops to work out odds
	    final int combos = 64*64*64;    
	   	int accountedCombos = 0;
	   	long totalPayout = 0;
	   	long[] payouts = new long[payTable.length];
	   	long combinations;
	   	
	    System.out.println("--- " + getName() + " stats ------------------------");
	    System.out.println("\tTotal Combinations=" + combos);
	    
	   	for (int x=0; x< payTable.length; x++) {
		    combinations = 1;
  	   		for (int y=0; y<3; y++) {
		   	    int bit = 0;
		   	    long occurrences = 0;
	   	    
				for (int z=0; z< reelStrips.length; z++) {
					bit = symbolBits[reelStrips[z][0]];
	   	       		if ((payTable[x][y] & bit) == bit) { 
 		        		occurrences += reelStrips[z][y+1];
 		        	}
  		        }
  	   		    // A row's combinations are the product over the reels of the stops whose symbol
  	   		    // fits the mask. Example: symbol 4 has 1, 3 and 1 stops, so 4-4-4 gives 3
  	   		    // combinations and 3 x 1200 = 3600.
  	   		    combinations *= occurrences;
	   	    }
  	   	    accountedCombos += (int)combinations;

  	   	    payouts[x] = combinations*payTable[x][3];
			totalPayout += payouts[x];
	   	    System.out.println("\tPayout " + x + " = " + payouts[x] + "/" + combos);
 	   	}
	    // Payout per one-coin spin in ten-thousandths; 9594 prints as 0.9594.
	    long totalPayout2 = totalPayout * 10000L/combos;
	    
	    if (totalPayout2 > 10000L) {
	    	System.out.println("\tTotal Payout=" + totalPayout2);
	    } else {
	    	System.out.println("\tTotal Payout=0." + totalPayout2);
	    }
	    System.out.println("\tWinning spins: " + (accountedCombos*100/combos) + "%");
	}

	/** spins every reel that is not held to a random stop */
	public final void spin() {
		// Held reels keep their stop. Symbols are re-read for all three so they match the stops.
		seedRandom();
        if (heldReels[0] == false) {
  	        reelStops[0] = randomInt(reelPositions.length);
        }
        if (heldReels[1] == false) {
        	reelStops[1] = randomInt(reelPositions.length);
        }        	        	
        if (heldReels[2] == false) {
        	reelStops[2] = randomInt(reelPositions.length);
        }        	       
        reelSymbols[0] = reelStrips[reelPositions[reelStops[0]][0]][0];
        reelSymbols[1] = reelStrips[reelPositions[reelStops[1]][1]][0];
        reelSymbols[2] = reelStrips[reelPositions[reelStops[2]][2]][0];
	}
	
	public final void endRound() {
        int cardChance;
		// Holds and nudges are only offered after a losing spin on which no reel was held; any win
		// or hold clears them. winAmount(1) is 0 only when no row matches, since every row pays at
		// least 1.
		if (winAmount(1) == 0 &&
		    heldReels[0] == false &&
		    heldReels[1] == false &&
		    heldReels[2] == false) {
			// A roll that awards nothing leaves none of the last spin's holds and nudges.
			holdsLeft = nudgesLeft = 0;
			// A near miss (two matching reels) lowers the odds of holds and nudges
			int chanceRange = 100;
			// Where exactly two reels fit a row, the range rises to 150 while the thresholds stay
			// the same. Example: a hold needs a draw below 60, which is 60 of 100 values but 60 of
			// 150.
			for (int i=0; i<payTable.length; i++) {
				int matching = 0;
				if ((payTable[i][0] & symbolBits[reelSymbols[0]]) == symbolBits[reelSymbols[0]]) {
					matching++;
				}
				if ((payTable[i][1] & symbolBits[reelSymbols[1]]) == symbolBits[reelSymbols[1]]) {
					matching++;
				}						
				if ((payTable[i][2] & symbolBits[reelSymbols[2]]) == symbolBits[reelSymbols[2]]) {
					matching++;
				}
				if (matching == 2) {
					chanceRange = 150;
				}
			}
			cardChance = randomInt(chanceRange);
			// The later check overwrites the earlier one: below 25 gives two holds, 25-59 one.
			if (cardChance < 60) {
				holdsLeft = 1;
			}
			if (cardChance < 25) {
				holdsLeft = 2;						
			}
			cardChance = randomInt(chanceRange);
			// Below 10 gives three nudges, 10-19 two, 20-39 one.
			if (cardChance < 40) {
				nudgesLeft = 1;
			}
			if (cardChance < 20) {
				nudgesLeft = 2;						
			}
			if (cardChance < 10) {
				nudgesLeft = 3;						
			}
		} else {
			holdsLeft = nudgesLeft = 0;
		}
 		// Stops and symbols are saved for previousSymbolAt, and holds end with the round.
 		for (int i = 0; i < 3; i++) {
 			savedStops[i] = reelStops[i];
 			prevSymbols[i] = reelSymbols[i];
			heldReels[i] = false;
   		}
	}

	/** 
	* Returns the symbol on a reel at an offset from the reel's current stop
	* @param reel The reel being checked, either 0, 1 or 2
	* @param wildcardPosition The offset in strip rows from the current stop
	* @return The symbol at that position
	**/
	public final int symbolAt(int reel, int offset) {
		// The offset moves in strip rows (22 of them), not stops. The wrap corrects only one pass,
		// so the offset must lie within -22..22. Example: row 21 with +2 gives row 1, and row 0
		// with -1 gives row 21.
		int bit = reelPositions[reelStops[reel]][reel];
		if (offset == 0) { 
			return reelStrips[bit][0];
		}
					
		bit = bit + offset;
		if (bit >= reelStrips.length) {
			bit = bit - reelStrips.length;
		} else if (bit < 0) {
			bit = reelStrips.length+bit;								
		}
		return reelStrips[bit][0];
	}
	
	/** 
	* Returns the symbol on a reel at an offset from the reel's stop saved at
	* the end of the last round
	* @param reel The position of the chosen reel
	* @param symbol The offset in strip rows from the saved stop (-1, +1 etc.)
	* @return The symbol at that position
	**/
	public final int previousSymbolAt(int reel, int offset) {
		// Works like symbolAt but from the saved stop, which nudgeReel also moves.
		int bit = reelPositions[savedStops[reel]][reel];
		if (offset == 0) { 
			return reelStrips[bit][0];
		}
					
		bit = bit + offset;
		if (bit >= reelStrips.length) {
			bit = bit - reelStrips.length;
		} else if (bit < 0) {
			bit = reelStrips.length+bit;								
		}
		return reelStrips[bit][0];
	}
	
	/**
	 * Returns the payout for the current reel symbols
	 * @param position the number of coins played, from 1 to 3
	 * @return The payout of the first matching pay line, or 0 if none matches
	 */			
	public final int winAmount(int bet) {
		for (int i=0; i<payTable.length; i++) {
			if ((payTable[i][0] & symbolBits[reelSymbols[0]]) == symbolBits[reelSymbols[0]]
			&& (payTable[i][1] & symbolBits[reelSymbols[1]]) == symbolBits[reelSymbols[1]]
			   && (payTable[i][2] & symbolBits[reelSymbols[2]]) == symbolBits[reelSymbols[2]]) {
			   // bet 1..3 selects columns 3..5. Other values read a mask or run past the row.
			   return payTable[i][3+(bet-1)];
			}
		}
		return 0;	
	}	

	public final String getFolder() {
		return "/symbols/rwb";
	}
	public final String getName() {
		return "Red, White & Blue";
	}
	public final String getDescription() {
		return "A complex machine with an extensive payout table";
	}	
	/** 
	* Returns the help text of the machine, including the highest winnings.
	**/
	public final String getHints() {
		String str = "";
		// In casino mode the hold and nudge tips are left out.
		if (!atCasino) {
			str +=  "The ability and nudge and hold reels gives you a real advantage, if used wisely. It is best to only hold high paying symbols, to hold a low paying one will only reduce your chances of getting anything higher.\n\nThe way the machines are programmed means that the highest paying symbols are less likely to appear on the third reel than the first two, for this reason it is best to hold the highest symbols when they appear in the third reel.\n\nDon't hold reels for the sake of it, as when a reel is held and the reels spun, you will not recieve any more holds for that spin!\n\nNudges are a huge advantage but be careful not to nudge the reels to a lower payout when a higher one can also be made.";
		}
		str += "Many machines will payout slightly more if the maximum number of coins is played, so, if your budget allows, it is best to play the maximum number of coins each spin.\n\nContrary to popular belief, casino slot machines are infact totally random. So just because the machine hasn't paid out for a time doesn't mean that a jackpot is 'due'!\n\nEach paying line has a particular probability of coming up and the machines are programmed to payout at a rate of anything from 80% to 95%.\n";
	    	    
	  	// The winnings for the current mode fill the header, which goes before the tips.
	  	str = TextStrings.fillPlaceholder("Total Payout: 95.94%\nWinning Spins: 17%\nYour Highest Winnings: $$0\n\nThis machine features a more complex pay table that offers an increased chance of getting a winning line at the expense of lower payouts.\n\n", Integer.toString(getHighScore())) + str;
		return str;
   }
   public final boolean hasHolds() {
   		if (atCasino) {
   			return false;
   		} else {
   			return true;
   		}
   }
   public final boolean hasNudges() {
   		if (atCasino) {
   			return false;
   		} else {
   			return true;
   		}
   }
   /** returns the holds left, or 0 in casino mode */
   public final int getHolds() {
   		if (atCasino) {
   			return 0;
   		} else {
   			return holdsLeft;
   		}
   }
   /** returns the nudges left, or 0 in casino mode */
   public final int getNudges() {
   		// The nudge count itself is kept; only the reported value is 0.
   		if (atCasino) {
   			return 0;
   		} else {
   			return nudgesLeft;
   		}   
   }
   
  	/** 
	* Toggles the hold on a reel, using up a hold or giving it back
	* @param pos the position of the reel, between 0 and 2 inclusive
	*/
	public final void holdReel(int pos) {
	    // Releasing a hold always gives it back, even when holdsLeft is 0, while placing one needs
	    // a hold left. Casino mode is not checked here.
	    if (heldReels[pos] == true) {
	      	heldReels[pos] = false;
			holdsLeft++;
	    	return;
	    }
	    if (holdsLeft > 0) {
	      	heldReels[pos] = true;
			holdsLeft--;
	    }
	}
	
	/** 
	* Return the hold status of one of the three reels
	* @param pos The position of the reel, between 0 and 2 inclusive
	* @return <code>true</code> if the reel is currently held or else
	* <code>false</code>
	*/
    public final boolean isHeld(int pos) {
		return heldReels[pos];
	}
        
	/** 
	* Nudges a reel back to the next different symbol if a nudge is left
	* @param reel The position of the reel, between 0 and 2 inclusive
	* @return <code>true</code> if the reel was nudged, otherwise
	* <code>false</code>
	**/
	public final boolean nudgeReel(int reel) {
		if (nudgesLeft > 0) {
			// The nudge is spent before searching. Stops move backwards, wrapping from 0 to 63,
			// until the symbol changes; the loop ends because every reel has more than one symbol.
			// savedStops moves too, so previousSymbolAt follows the nudge.
			nudgesLeft--;
	    	boolean found = false;
	    	int i = reelStops[reel];
	    	while (!found) {
	    		if (i==0) {
	    			i = reelPositions.length-1;
				} else {
					i--;
				}
				if (reelStrips[reelPositions[i][reel]][0] != reelSymbols[reel]) {
					found = true;
					reelStops[reel] = i;
					savedStops[reel] = i;
					reelSymbols[reel] = reelStrips[reelPositions[i][reel]][0];
				}
			}
			return true;
	   	}
	   	return false;
	}
	
	/** sets casino mode for the machine */
    public final void setCasinoMode(boolean casino) {
    	// true turns casino mode on.
    	atCasino = casino;      	
    }		

    /** loads both high scores if they have been saved */
	public final void loadHighScores() {
 		try {
	        // Only the first record's existence is checked. If the second load throws, highScore
	        // keeps its new value and casinoHighScore its old one.
	        if (RecordStorage.recordExists("hs_rwb")) {
				highScore = RecordStorage.bytesToInt(RecordStorage.loadRecord("hs_rwb"));
  	     		casinoHighScore = RecordStorage.bytesToInt(RecordStorage.loadRecord("hs_rwb_casino"));	    
  	     	}
  	    } catch (Exception ex) {
  	    }
	}
	
	/** stores both high scores for the machine */
  	public final void saveHighScores() {
 		try {
  	    	// If the first save throws, the second is skipped.
  	    	RecordStorage.saveInt(highScore, "hs_rwb");
  	    	RecordStorage.saveInt(casinoHighScore, "hs_rwb_casino");
  	    } catch (Exception ex) {
  	    }
	}		 	

	/** returns the highest winnings for the current mode */
	public final int getHighScore() {
		if (atCasino) {
			return casinoHighScore;
		} else {
			return highScore;
		}
	}	
		
	/** sets the highest winnings for the current mode */
	public final void setHighScore(int n) {
		// The value replaces the stored score rather than adding to it.
		if (atCasino) {
			casinoHighScore = n;
		} else {
			highScore = n;
		}
	}	

	/** 
	* Returns a byte array representing the ReelMachine info
	* @return An array of bytes representing the ReelMachine object
	*/  
  	public final byte[] serialize() {
   		ByteArrayOutputStream stream  = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream (stream);

	  	try {
			// Layout per reel: an int stop, an int saved stop and a boolean hold, then nudges and
			// holds, 35 bytes in all. deserialize must read in the same order.
			for (int i = 0; i < 3; i++) {
				dataStream.writeInt(reelStops[i]);
				dataStream.writeInt(savedStops[i]);
				dataStream.writeBoolean(heldReels[i]);	
			}
			dataStream.writeInt(nudgesLeft);
			dataStream.writeInt(holdsLeft);
  		}catch(Exception e) {
  		}

		return stream.toByteArray();
    }
    
    /** 
    * Used for loading the ReelMachine details from an array of bytes, for example
    * retrieving settings from a temporary record store.
    * @param data The array of bytes representing a ReelMachine object
	*/  
  	public final void deserialize(byte[] data) {
	  	if (data == null) {
	    	return;
	    }
	    	
	  	DataInputStream stream = new DataInputStream (new ByteArrayInputStream(data));

	  	try {
			for (int i = 0; i < 3; i++) {
				// On truncated data, fields read so far stay overwritten and the rest keep their
				// values, as the exception is swallowed. Symbols are not part of the data but rebuilt.
				reelStops[i] = stream.readInt();
				savedStops[i] = stream.readInt();
				heldReels[i] = stream.readBoolean();	
				reelSymbols[i] = symbolAt(i, 0);
				prevSymbols[i] = previousSymbolAt(i, 0);

			}
			nudgesLeft = stream.readInt();
			holdsLeft = stream.readInt();
	  	}catch(Exception e) {
  		}	    
  	}   
}
